/*
 * Keeps the wallpaper list in one SQLite table behind a single process-wide helper. The fetch task
 * hands addWallpapers a parsed list. In one transaction it deletes rows whose url is gone and
 * updates or inserts the rest. Screens read back through getWallpapers, getFavoriteWallpapers and
 * getWallpaper, which all go through query and build Wallpaper objects in id order. addWallpapers
 * never puts the favorite and unlocked columns, so only setFavorite and setUnlocked change them.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.model.Wallpaper;
import media.Dimensions;

/**
 * The wallpaper list on SQLite: one row a wallpaper, keyed by its url. A fetched list replaces
 * the stored one; favourite and unlocked flags, the user's own, outlive the refresh.
 */
public class Database extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "wallpaper_board_database";
    /**
     * Raising this runs onUpgrade on the next open, which drops the table and every favourite and
     * unlocked flag with it.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_WALLPAPERS = "wallpapers";

    /**
     * Built once from the application context, so the helper never holds on to an activity;
     * getInstance is synchronized so two threads cannot each build one.
     */
    private static Database instance;

    private Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized Database getInstance(Context context) {
        if (instance == null) {
            instance = new Database(context.getApplicationContext());
        }
        return instance;
    }

    public static Database get(Context context) {
        return getInstance(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is UNIQUE, which both the update-by-url in addWallpapers and the first-row pick in
        // getWallpaper rely on; the AUTOINCREMENT id gives the order query sorts by, and the flag
        // defaults of 0 make a new row neither favourite nor unlocked.
        db.execSQL("CREATE TABLE " + TABLE_WALLPAPERS + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, author TEXT, url TEXT NOT NULL UNIQUE, thumb_url TEXT NOT NULL, "
                + "category TEXT, added_on TEXT, color INTEGER, mime_type TEXT, size INTEGER, "
                + "width INTEGER, height INTEGER, parallax INTEGER, premium INTEGER, sku TEXT, "
                + "unlock_key TEXT, favorite INTEGER DEFAULT 0, unlocked INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WALLPAPERS);
        onCreate(db);
    }

    /**
     * Stores a fetched list in its order: rows that are no longer listed go, listed ones are added
     * or updated, keeping their favourite and unlocked flags.
     */
    public void addWallpapers(List<Wallpaper> wallpapers) {
        SQLiteDatabase db = getWritableDatabase();
        // Any exception before setTransactionSuccessful makes endTransaction roll back every
        // delete and write, so the earlier list stays as it was.
        db.beginTransaction();
        try {
            // An empty fetched list leaves urls empty, so every stored row is deleted below.
            List<String> urls = new ArrayList<>();
            for (Wallpaper wallpaper : wallpapers) {
                urls.add(wallpaper.getUrl());
            }
            for (Wallpaper stored : getWallpapers()) {
                if (!urls.contains(stored.getUrl())) {
                    db.delete(TABLE_WALLPAPERS, "url = ?", new String[]{stored.getUrl()});
                }
            }
            for (Wallpaper wallpaper : wallpapers) {
                ContentValues values = new ContentValues();
                values.put("name", wallpaper.getName());
                values.put("author", wallpaper.getAuthor());
                values.put("url", wallpaper.getUrl());
                values.put("thumb_url", wallpaper.getThumbUrl());
                values.put("category", wallpaper.getCategory());
                values.put("added_on", wallpaper.getAddedOn());
                values.put("color", wallpaper.getColor());
                values.put("mime_type", wallpaper.getMimeType());
                values.put("size", wallpaper.getSize());
                // A wallpaper with no dimensions is stored as 0 x 0, and query always builds a
                // Dimensions object, so it reads back as 0 x 0 rather than null.
                Dimensions dimensions = wallpaper.getDimensions();
                values.put("width", dimensions == null ? 0 : dimensions.getWidth());
                values.put("height", dimensions == null ? 0 : dimensions.getHeight());
                values.put("parallax", wallpaper.isParallax() ? 1 : 0);
                values.put("premium", wallpaper.isPremium() ? 1 : 0);
                values.put("sku", wallpaper.getSku());
                values.put("unlock_key", wallpaper.getUnlockKey());
                // Updating first keeps an existing row's id, and so its place in the id order and
                // its flags; a new url is inserted at the end. Example: stored A, B and fetched C,
                // A gives B deleted, C inserted, A updated in place, read back as A, C. A url
                // listed twice updates the row its first copy made, so the later copy's fields
                // win.
                if (db.update(TABLE_WALLPAPERS, values, "url = ?", new String[]{wallpaper.getUrl()}) == 0) {
                    db.insert(TABLE_WALLPAPERS, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Wallpaper> getWallpapers() {
        return query(null, null);
    }

    public List<Wallpaper> getFavoriteWallpapers() {
        // Flags are stored as 1 and 0, so matching the text 1 finds the favourites.
        return query("favorite = ?", new String[]{"1"});
    }

    public Wallpaper getWallpaper(String url) {
        List<Wallpaper> wallpapers = query("url = ?", new String[]{url});
        // url is UNIQUE, so there is at most one row; an unknown url gives null.
        return wallpapers.isEmpty() ? null : wallpapers.get(0);
    }

    public void setFavorite(String url, boolean favorite) {
        setFlag("favorite", url, favorite);
    }

    public void setUnlocked(String url, boolean unlocked) {
        setFlag("unlocked", url, unlocked);
    }

    public void closeDatabase() {
        close();
    }

    /**
     * A url with no row updates nothing and no row is created, so a flag can only be set on a
     * wallpaper already in the list.
     */
    private void setFlag(String column, String url, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        getWritableDatabase().update(TABLE_WALLPAPERS, values, "url = ?", new String[]{url});
    }

    private List<Wallpaper> query(String selection, String[] args) {
        List<Wallpaper> wallpapers = new ArrayList<>();
        // A null selection returns every row, ordered by id. Try-with-resources closes the cursor
        // even if building a Wallpaper throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE_WALLPAPERS, null, selection, args,
                null, null, "id")) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // rather than reading from a wrong index.
                wallpapers.add(Wallpaper.newBuilder()
                        .withId(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
                        .withName(cursor.getString(cursor.getColumnIndexOrThrow("name")))
                        .withAuthor(cursor.getString(cursor.getColumnIndexOrThrow("author")))
                        .withUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")))
                        .withThumbUrl(cursor.getString(cursor.getColumnIndexOrThrow("thumb_url")))
                        .withCategory(cursor.getString(cursor.getColumnIndexOrThrow("category")))
                        .withAddedOn(cursor.getString(cursor.getColumnIndexOrThrow("added_on")))
                        .withColor(cursor.getInt(cursor.getColumnIndexOrThrow("color")))
                        .withMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")))
                        .withSize(cursor.getInt(cursor.getColumnIndexOrThrow("size")))
                        .withDimensions(new Dimensions(cursor.getInt(cursor.getColumnIndexOrThrow("width")),
                                cursor.getInt(cursor.getColumnIndexOrThrow("height"))))
                        .withParallax(cursor.getInt(cursor.getColumnIndexOrThrow("parallax")) == 1)
                        .withPremium(cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1)
                        .withSku(cursor.getString(cursor.getColumnIndexOrThrow("sku")))
                        .withUnlockKey(cursor.getString(cursor.getColumnIndexOrThrow("unlock_key")))
                        .withFavorite(cursor.getInt(cursor.getColumnIndexOrThrow("favorite")) == 1)
                        .withUnlocked(cursor.getInt(cursor.getColumnIndexOrThrow("unlocked")) == 1)
                        .build());
            }
        }
        return wallpapers;
    }
}
