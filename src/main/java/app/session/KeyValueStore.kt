/*
 * Wraps LocalStorage with calls that never throw: a null put deletes the key, and failures are
 * printed and swallowed, so writes still return the store for chaining and reads fall back to the
 * given default.
 */
package app.session

import app.data.storage.LocalStorage

class KeyValueStore{

    fun <T> put(key:String,value:T?):KeyValueStore{
        try{
            if(value==null){
                LocalStorage.delete(key)
            }else{
                LocalStorage.put(key,value)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }finally{
            return this
        }
    }

    fun<T> get(key:String,default:T):T{
        try{
            return LocalStorage.get(key,default)
        }catch (e:Exception){
            e.printStackTrace()
            return default
        }catch (e:Throwable){
            return default
        }
    }

    fun remove(key:String):KeyValueStore{
        try{
            LocalStorage.delete(key)
        }catch (e:Exception){
            e.printStackTrace()
        }finally{
            return this
        }
    }

}
