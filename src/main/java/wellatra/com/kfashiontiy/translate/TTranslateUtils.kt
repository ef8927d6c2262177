/*
 * Builds an on-device ML Kit translator from English into the language of the current app locale
 * and keeps it in companion-object state that the caching translators read. setupLanguage decides
 * whether the locale is supported and then creates the shared translator straight away. It also
 * asks RemoteModelManager whether the model is already on the device. When translation is needed,
 * the model is missing and Wi-Fi is up, it calls initTranslator, which replaces the translator,
 * starts the download and posts TRANSLATE_DOWNLOAD_COMPLETED on success. Both initTranslator and
 * setupLanguage close the old translator before assigning a new one.
 */
package wellatra.com.kfashiontiy.translate

import android.content.Context
import com.blankj.utilcode.util.NetworkUtils
import com.ixlenor.falibrary.utils.TLanguageItem
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import com.zeugmasolutions.localehelper.LocaleHelper
import wellatra.com.kfashiontiy.moudles.base.BaseFragment
import app.event.bus.core.live.LiveBus

class TTranslateUtils {

    companion object {
        /**
         * Shared by every TCacheTranslator and null until setupLanguage or initTranslator runs.
         */
        var translator: Translator? = null
        var supported = false
        /**
         * Read through BaseTranslator on every translation call; false turns all translation calls
         * into pass-throughs of the source text.
         */
        var needTranslation = false

        fun applyLocale(fragment: BaseFragment, language: TLanguageItem) {
            fragment.setLocale(language.locale)
        }

        //下载语言模块
        private fun downloadModel(listener: (Boolean) -> Unit) {
            // With no translator this does nothing, and the listener is never called.
            translator?.run {
                // The model download only proceeds on Wi-Fi; success or failure is reported
                // through the listener.
                val conditions: DownloadConditions = DownloadConditions.Builder().requireWifi().build()
                downloadModelIfNeeded(conditions)
                    .addOnSuccessListener(object : OnSuccessListener<Void?> {
                        override fun onSuccess(result: Void?) {
                            listener.invoke(true)
                        }
                    }).addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(exception: java.lang.Exception) {
                            listener.invoke(false)
                        }
                    })
            }
        }

        /**
         * description ：init translator
         */
        fun initTranslator(context: Context?, targetLanguage: String, downloadCompleteListener: (Boolean) -> Unit) {
            prepareContext(context)

            val options = TranslatorOptions.Builder()
                .setSourceLanguage("en")  //Translate from
                .setTargetLanguage(targetLanguage) //Translate into
                .build()

            // Closing before reassigning releases the previous client, since nothing else keeps a
            // reference to it here.
            translator?.close()
            translator = Translation.getClient(options)
            // Must run after the assignment above, because downloadModel works on whatever
            // translator is current.
            downloadModel(downloadCompleteListener)
        }

        /**
         * description ：return system current language;
         */
        fun currentLanguage(context: Context): TLanguageItem {
            val locale = LocaleHelper.getLocale(context)
            "language=${locale.language}"
            // The result is built from the locale LocaleHelper holds for this context, not
            // necessarily the device locale.
            return TLanguageItem.fromLocale(locale)
        }

        /**
         * description ：check is download language resources
         */
        fun checkModelDownloaded(language: TLanguageItem, after: (Boolean) -> Unit) {
            RemoteModelManager.getInstance()
                .getDownloadedModels(TranslateRemoteModel::class.java)
                .addOnCompleteListener(object : OnCompleteListener<Set<TranslateRemoteModel>> {
                    override fun onComplete(task: Task<Set<TranslateRemoteModel>>) {
                        var isDownloaded = false
                        for (item in task.result) {
                            // Only the language code is compared, so a downloaded "zh" model
                            // matches a zh_CN locale.
                            if (item.language == language.locale.language) {
                                isDownloaded = true
                                break
                            }
                        }

                        after.invoke(isDownloaded)
                    }
                })
        }


        /**
         * description ：check language support, download the model if needed and create the translator
         */
        fun setupLanguage(context: Context) {
            // Captured once at call time; the asynchronous check below uses this value even if the
            // network changes meanwhile.
            val isWifi = NetworkUtils.isWifiConnected()
            val language = currentLanguage(context)
            supported = TLanguageItem.isSupported(language.locale)
            // An English locale gives false here, so English text is never sent through the
            // translator.
            needTranslation = supported && language.translateLanguage != "en"
            // This callback runs after the model query completes, which is normally after the
            // translator below has already been created.
            checkModelDownloaded(language) { isDownloaded ->
                if (needTranslation && !isDownloaded && isWifi) {
                    // Replaces the translator created below with a new client and starts the model
                    // download on it.
                    initTranslator(context, language.translateLanguage) { isComplete ->
                        if (isComplete) {
                            // Turns translation on once the download finishes, overriding the
                            // false left by the line after this block.
                            needTranslation = true
                            LiveBus.post("TRANSLATE_DOWNLOAD_COMPLETED", true)
                        }
                    }
                }
                // Runs right after a download is started, so needTranslation stays false and text
                // shows untranslated until the download completes.
                needTranslation = needTranslation && isDownloaded
                "${language.title}  是否支持该语言：" + "$supported" + " 是否需要翻译：" + "$needTranslation" + "  是否有资源包:" + "$isDownloaded"

            }
            // For an unsupported language the previous translator is kept and needTranslation is
            // false.
            if (!supported) return

            prepareContext(context)
            val options = TranslatorOptions.Builder()
                .setSourceLanguage("en")  //Translate from
                .setTargetLanguage(language.translateLanguage) //Translate into
                .build()
            translator?.close()
            // Created for every supported language, including English, whether or not the model is
            // present yet.
            translator = Translation.getClient(options)
        }

        fun prepareContext(context: Context?) {
        }
    }
}
