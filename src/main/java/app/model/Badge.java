/*
 * Models a counted marker whose identity is its key. It is created through BadgeBuilder and
 * changed afterwards through setters, and getDisplayCount turns the count into short display text.
 */
package app.model;

public class Badge {

    private int color;
    private int count;
    private int id;
    private String key;
    private boolean sticky;
    private String title;
    private boolean visible;

    public static BadgeBuilder newBuilder() {
        return new BadgeBuilder();
    }

    // Abbreviates large counts, e.g. "99+", "3K+", "9K+"
    public String getDisplayCount() {
        // Trace: 150 gives "99+"; 7210 is in 1000–9999 and gives "7K+"; 45000 gives "9K+"; 42, and
        // any negative count, is printed unchanged.
        if (this.count >= 100 && this.count < 1000) {
            return "99+";
        }
        String countText;
        if (this.count < 1000 || this.count >= 10000) {
            if (this.count >= 10000) {
                return "9K+";
            }
        } else {
            countText = String.valueOf(this.count);
            // A four-digit count gives 1 here, so only the thousands digit is kept.
            int length = countText.length() - 3;
            if (length >= 0 && length < countText.length()) {
                return countText.substring(0, length) + "K+";
            }
        }
        return String.valueOf(this.count);
    }

    public int getColor() {
        return this.color;
    }

    public int getCount() {
        return this.count;
    }

    public int getId() {
        return this.id;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the key is compared, so badges that differ in count, title or flags are still
        // equal, and hashCode agrees with this.
        return obj != null && (obj instanceof Badge) && this.key.equals(((Badge) obj).getKey());
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    public String getKey() {
        return this.key;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isSticky() {
        return this.sticky;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * key has no setter, so it stays fixed for the badge's lifetime and keeps equals and hashCode
     * stable.
     */
    private Badge(String key) {
        this.key = key;
    }

    /**
     * Defaults are id -1, count 0, not sticky, not visible, and null key and title. There is no
     * withColor, so a built badge has color 0 until setColor is called. Each with* call returns
     * the same builder for chaining.
     */
    public static class BadgeBuilder {
        private int color;
        private int count = 0;
        private int id = -1;
        private String key;
        private boolean sticky = false;
        private String title;
        private boolean visible = false;

        private BadgeBuilder() {
        }

        /**
         * Each call makes a new Badge, so one builder can produce several badges with the same
         * settings.
         */
        public Badge build() {
            Badge badge = new Badge(this.key);
            badge.setId(this.id);
            badge.setTitle(this.title);
            badge.setSticky(this.sticky);
            badge.setVisible(this.visible);
            badge.setCount(this.count);
            badge.setColor(this.color);
            return badge;
        }

        public BadgeBuilder withCount(int count) {
            this.count = count;
            return this;
        }

        public BadgeBuilder withId(int id) {
            this.id = id;
            return this;
        }

        public BadgeBuilder withVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public BadgeBuilder withKey(String key) {
            this.key = key;
            return this;
        }

        public BadgeBuilder withSticky(boolean sticky) {
            this.sticky = sticky;
            return this;
        }

        public BadgeBuilder withTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
