package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its fields and
 * methods, so WallpaperManager cannot load on SDK 35 without it. The shadow only touches it when a
 * test sets a wallpaper with a description, which none does.
 */
public final class WallpaperDescription {
}
