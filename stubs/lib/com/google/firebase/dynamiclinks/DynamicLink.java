// Stand-in for Firebase Dynamic Links (firebase-dynamic-links 18.0.0 is served, but its builders lack the getters the
// Kotlin DSL needs and its link service needs Google Play services; -ktx is not served): DynamicLink.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A long dynamic link: the link domain with the deep link and the platform, analytics and social
 * parameters as query parameters (link, apn, amv, ibi, isi, imv, utm_*, pt, ct, st, sd).
 */
public final class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private final Map<String, String> parameters = new LinkedHashMap<>();

        Builder() {
        }

        public Uri getLink() {
            return link;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public String getDomainUriPrefix() {
            return domainUriPrefix;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            this.parameters.putAll(parameters.parameters);
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            this.parameters.putAll(parameters.parameters);
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters parameters) {
            this.parameters.putAll(parameters.parameters);
            return this;
        }

        public Builder setItunesConnectAnalyticsParameters(ItunesConnectAnalyticsParameters parameters) {
            this.parameters.putAll(parameters.parameters);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            this.parameters.putAll(parameters.parameters);
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null || link == null) {
                throw new IllegalArgumentException("The link and the domain URI prefix are required.");
            }
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon();
            if (Uri.parse(domainUriPrefix).getPath() == null || Uri.parse(domainUriPrefix).getPath().isEmpty()) {
                builder.path("/");
            }
            builder.appendQueryParameter("link", link.toString());
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
            return new DynamicLink(builder.build());
        }

        /**
         * There is no link-shortening service here, so the short link handed back is the long
         * link itself (which opens the same deep link), and the preview link is it with d=1.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            try {
                final Uri longLink = buildDynamicLink().getUri();
                final Uri preview = longLink.buildUpon().appendQueryParameter("d", "1").build();
                return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                    @Override
                    public Uri getShortLink() {
                        return longLink;
                    }

                    @Override
                    public Uri getPreviewLink() {
                        return preview;
                    }

                    @Override
                    public List<? extends Warning> getWarnings() {
                        // This stub always returns an empty list, while Firebase fills it with the
                        // warnings its link service sends back for the request.
                        return java.util.Collections.emptyList();
                    }
                });
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
        }
    }

    public static final class AndroidParameters {
        final Map<String, String> parameters;

        AndroidParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final String packageName;
            private int minimumVersion;

            /**
             * Firebase also offers a constructor with no argument that takes the app's own package
             * name; this stub has only this one, so the name must always be passed.
             */
            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public int getMinimumVersion() {
                return minimumVersion;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                Map<String, String> p = new LinkedHashMap<>();
                p.put("apn", packageName);
                if (minimumVersion > 0) {
                    p.put("amv", String.valueOf(minimumVersion));
                }
                return new AndroidParameters(p);
            }
        }
    }

    public static final class IosParameters {
        final Map<String, String> parameters;

        IosParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final String bundleId;
            private String appStoreId;
            private String minimumVersion;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public String getAppStoreId() {
                return appStoreId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public String getMinimumVersion() {
                return minimumVersion;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public IosParameters build() {
                Map<String, String> p = new LinkedHashMap<>();
                p.put("ibi", bundleId);
                putIfSet(p, "isi", appStoreId);
                putIfSet(p, "imv", minimumVersion);
                return new IosParameters(p);
            }
        }
    }

    public static final class GoogleAnalyticsParameters {
        final Map<String, String> parameters;

        GoogleAnalyticsParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private String source;
            private String medium;
            private String campaign;

            public Builder() {
            }

            public String getSource() {
                return source;
            }

            public Builder setSource(String source) {
                this.source = source;
                return this;
            }

            public String getMedium() {
                return medium;
            }

            public Builder setMedium(String medium) {
                this.medium = medium;
                return this;
            }

            public String getCampaign() {
                return campaign;
            }

            public Builder setCampaign(String campaign) {
                this.campaign = campaign;
                return this;
            }

            public GoogleAnalyticsParameters build() {
                Map<String, String> p = new LinkedHashMap<>();
                putIfSet(p, "utm_source", source);
                putIfSet(p, "utm_medium", medium);
                putIfSet(p, "utm_campaign", campaign);
                return new GoogleAnalyticsParameters(p);
            }
        }
    }

    public static final class ItunesConnectAnalyticsParameters {
        final Map<String, String> parameters;

        ItunesConnectAnalyticsParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private String providerToken;
            private String campaignToken;

            public Builder() {
            }

            public String getProviderToken() {
                return providerToken;
            }

            public Builder setProviderToken(String providerToken) {
                this.providerToken = providerToken;
                return this;
            }

            public String getCampaignToken() {
                return campaignToken;
            }

            public Builder setCampaignToken(String campaignToken) {
                this.campaignToken = campaignToken;
                return this;
            }

            public ItunesConnectAnalyticsParameters build() {
                Map<String, String> p = new LinkedHashMap<>();
                putIfSet(p, "pt", providerToken);
                putIfSet(p, "ct", campaignToken);
                return new ItunesConnectAnalyticsParameters(p);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final Map<String, String> parameters;

        SocialMetaTagParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private String title;
            private String description;

            public Builder() {
            }

            public String getTitle() {
                return title;
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public String getDescription() {
                return description;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public SocialMetaTagParameters build() {
                Map<String, String> p = new LinkedHashMap<>();
                putIfSet(p, "st", title);
                putIfSet(p, "sd", description);
                return new SocialMetaTagParameters(p);
            }
        }
    }

    private static void putIfSet(Map<String, String> p, String key, String value) {
        if (value != null && !value.isEmpty()) {
            p.put(key, value);
        }
    }
}
