/*
 * Models one wallpaper entry, built only through WallpaperBuilder because the constructor is
 * private. The constructor fixes name, author, category, date and the two URLs. It turns relative
 * URLs into absolute ones using a base read from Firebase Remote Config and kept in a static field
 * that every instance shares. build then copies the remaining builder values through setters.
 * Equality uses name, URLs, sku and the parallax and premium flags.
 */
package app.model;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import media.Dimensions;

public class Wallpaper {

    /**
     * Filled on the first construction from the "res_server" Remote Config value and not read
     * again while non-null. Being public, it can be assigned beforehand to skip that lookup.
     */
    public static String baseUrl;

    private final String addedOn;

    private final String author;

    private final String category;

    /**
     * Public, so it can be set directly as well as through setUri.
     */
    public Uri uri;

    private int color;

    /**
     * Printed in toString by string concatenation, so a null value shows as "null".
     */
    private Dimensions dimensions;

    private boolean favorite;
    private int id;

    private String mimeType;

    private boolean parallax;

    private boolean premium;

    private final String name;
    private String sku;
    private int size;

    /**
     * Not final, because setUrl can replace it after construction.
     */
    private String url;

    /**
     * Final, so only the constructor sets it, already resolved against baseUrl.
     */
    private final String thumbUrl;

    /**
     * Set once a premium wallpaper is unlocked with a coin; unlockKey comes with the list.
     */
    private boolean unlocked;
    /**
     * Set by the builder or setUnlockKey; like unlocked and custom, it is not used in equals.
     */
    private String unlockKey;
    private boolean custom;

    public static WallpaperBuilder newBuilder() {
        return new WallpaperBuilder();
    }

    /**
     * Stores the value exactly as given; a relative path is not prefixed with baseUrl here.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddedOn() {
        return this.addedOn;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getCategory() {
        return this.category;
    }

    public int getColor() {
        return this.color;
    }

    public Dimensions getDimensions() {
        return this.dimensions;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getName() {
        return this.name;
    }

    public int getSize() {
        return this.size;
    }

    public String getSku() {
        return this.sku;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public Uri getUri() {
        return this.uri;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public boolean isParallax() {
        return this.parallax;
    }

    public boolean isPremium() {
        return this.premium;
    }

    public String getUnlockKey() {
        return this.unlockKey;
    }

    public boolean isUnlocked() {
        return this.unlocked;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDimensions(Dimensions dimensions) {
        this.dimensions = dimensions;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setUnlockKey(String unlockKey) {
        this.unlockKey = unlockKey;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.isEmpty makes null and "" match for name, url, thumbUrl and sku, so a null sku
        // equals an empty one. id, author, category, addedOn, color, size, favorite, dimensions,
        // mimeType, uri, custom and the unlock fields are ignored, so toggling favorite keeps two
        // instances equal.
        return obj != null && (obj instanceof Wallpaper) && (TextUtils.isEmpty(this.name) ? TextUtils.isEmpty(((Wallpaper) obj).getName()) : this.name.equals(((Wallpaper) obj).getName())) && (TextUtils.isEmpty(this.url) ? TextUtils.isEmpty(((Wallpaper) obj).getUrl()) : this.url.equals(((Wallpaper) obj).getUrl())) && (TextUtils.isEmpty(this.thumbUrl) ? TextUtils.isEmpty(((Wallpaper) obj).getThumbUrl()) : this.thumbUrl.equals(((Wallpaper) obj).getThumbUrl())) && this.parallax == ((Wallpaper) obj).isParallax() && this.premium == ((Wallpaper) obj).isPremium() && (TextUtils.isEmpty(this.sku) ? TextUtils.isEmpty(((Wallpaper) obj).getSku()) : this.sku.equals(((Wallpaper) obj).getSku()));
    }

    @Override
    public String toString() {
        return "Wallpaper{mId=" + this.id + ", mName='" + this.name + '\'' + ", mAuthor='" + this.author + '\'' + ", mThumbUrl='" + this.thumbUrl + '\'' + ", mUrl='" + this.url + '\'' + ", mCategory='" + this.category + '\'' + ", mAddedOn='" + this.addedOn + '\'' + ", mColor=" + this.color + ", mMimeType='" + this.mimeType + '\'' + ", mSize=" + this.size + ", mIsFavorite=" + this.favorite + ", mDimensions=" + this.dimensions + ", mIsParallax=" + this.parallax + ", mIsPremium=" + this.premium + ", mSku='" + this.sku + '\'' + '}';
    }

    /**
     * Private, so every instance goes through the builder and has its URLs resolved here.
     */
    private Wallpaper(String name, String author, String url, String thumbUrl, String category, String addedOn) {
        // Has to run before the URLs below, which concatenate baseUrl.
        if (baseUrl == null) {
            baseUrl = FirebaseRemoteConfig.getInstance().getString("res_server");
        }
        this.name = name;
        this.author = author;
        // Relative paths are resolved against the resource server
        if (!url.startsWith("http")) {
            this.url = baseUrl + url;
        } else {
            this.url = url;
        }
        // Same rule as url: "thumbs/a.jpg" becomes baseUrl followed by that path, while a value
        // starting with "http", including "https", is kept. A null url or thumbUrl throws
        // NullPointerException at startsWith, so both must be set on the builder.
        if (!thumbUrl.startsWith("http")) {
            this.thumbUrl = baseUrl + thumbUrl;
        } else {
            this.thumbUrl = thumbUrl;
        }
        // category and addedOn are stored unchanged and may be null.
        this.category = category;
        this.addedOn = addedOn;
    }

    /**
     * Defaults are id -1, color 0, size 0, every flag false, and null strings and dimensions. Each
     * with* method returns the same builder for chaining.
     */
    public static class WallpaperBuilder {
        private String addedOn;
        private String author;
        private String category;
        private int color = 0;
        private Dimensions dimensions;
        private boolean favorite;
        private int id = -1;
        private String mimeType;
        private String name;
        private boolean parallax;
        private boolean premium;
        private int size = 0;
        private String sku;
        private String thumbUrl;
        private String url;
        private boolean unlocked;
        private String unlockKey;
        private boolean custom;

        private WallpaperBuilder() {
        }

        public WallpaperBuilder withAddedOn(String addedOn) {
            this.addedOn = addedOn;
            return this;
        }

        public WallpaperBuilder withAuthor(String author) {
            this.author = author;
            return this;
        }

        /**
         * Constructs first, so URL resolution and any baseUrl lookup happen at build time, then
         * copies every other builder value through the setters. Each call yields a new instance.
         */
        public Wallpaper build() {
            Wallpaper wallpaper = new Wallpaper(this.name, this.author, this.url, this.thumbUrl, this.category, this.addedOn);
            wallpaper.setId(this.id);
            wallpaper.setDimensions(this.dimensions);
            wallpaper.setFavorite(this.favorite);
            wallpaper.setMimeType(this.mimeType);
            wallpaper.setSize(this.size);
            wallpaper.setColor(this.color);
            wallpaper.setParallax(this.parallax);
            wallpaper.setPremium(this.premium);
            wallpaper.setSku(this.sku);
            wallpaper.setUnlocked(this.unlocked);
            wallpaper.setUnlockKey(this.unlockKey);
            wallpaper.setCustom(this.custom);
            return wallpaper;
        }

        public WallpaperBuilder withCategory(String category) {
            this.category = category;
            return this;
        }

        public WallpaperBuilder withColor(int color) {
            this.color = color;
            return this;
        }

        public WallpaperBuilder withDimensions(Dimensions dimensions) {
            this.dimensions = dimensions;
            return this;
        }

        public WallpaperBuilder withFavorite(boolean favorite) {
            this.favorite = favorite;
            return this;
        }

        public WallpaperBuilder withId(int id) {
            this.id = id;
            return this;
        }

        public WallpaperBuilder withMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public WallpaperBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public WallpaperBuilder withParallax(boolean parallax) {
            this.parallax = parallax;
            return this;
        }

        public WallpaperBuilder withPremium(boolean premium) {
            this.premium = premium;
            return this;
        }

        public WallpaperBuilder withSize(int size) {
            this.size = size;
            return this;
        }

        public WallpaperBuilder withSku(String sku) {
            this.sku = sku;
            return this;
        }

        public WallpaperBuilder withThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public WallpaperBuilder withUrl(String url) {
            this.url = url;
            return this;
        }

        public WallpaperBuilder withUnlocked(boolean unlocked) {
            this.unlocked = unlocked;
            return this;
        }

        public WallpaperBuilder withUnlockKey(String unlockKey) {
            this.unlockKey = unlockKey;
            return this;
        }

        public WallpaperBuilder withCustom(boolean custom) {
            this.custom = custom;
            return this;
        }
    }
}
