// Stand-in for Kaltura Download-to-Go's ContentManager (com.kaltura.dtg, not served here), with the members this
// app calls, among them the three its fork of the library adds (addDownload, startForegroundDownload,
// startDownloads). It downloads an HLS manifest (a master playlist's chosen variant, or a media playlist) and
// the files it lists over HTTP into filesDir/dtg/clear/items/<id>/, writes a local playlist for playback, and
// keeps its items and their files in its own SQLite file filesDir/dtg/clear/downloads.db (tables Items and
// Files). Downloads run on maxConcurrentDownloads threads of the app's process (the library's foreground
// service is not there: the notification passed to startForegroundDownload is not shown).
package com.kaltura.dtg;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.app.Notification;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.vhx.util.download.manager.ManifestUrls;

public class ContentManager {
    public interface OnStartedListener {
        void onStarted();
    }

    public static class Settings {
        public int maxConcurrentDownloads = 1;
    }

    private static ContentManager instance;

    private final Context context;
    private final File dir;
    private final Settings settings = new Settings();
    private final List<DownloadStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, DownloadItem> items = new ConcurrentHashMap<>();
    private SQLiteDatabase db;
    private ExecutorService executor;
    private volatile boolean started;

    private ContentManager(Context context) {
        this.context = context;
        dir = new File(context.getFilesDir(), "dtg/clear");
    }

    public static synchronized ContentManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) instance = new ContentManager(app);
        return instance;
    }

    public Settings getSettings() {
        return settings;
    }

    public boolean isStarted() {
        return started;
    }

    public void addDownloadStateListener(DownloadStateListener listener) {
        listeners.add(listener);
    }

    /** Opens the items' database and the download threads; items that were downloading are paused. */
    public synchronized void start(OnStartedListener listener) {
        if (!started) {
            dir.mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "downloads.db"), null);
            db.execSQL("CREATE TABLE IF NOT EXISTS Items (ItemID TEXT PRIMARY KEY, ContentURL TEXT, State TEXT, PlaybackPath TEXT, DownloadedBytes INTEGER, EstimatedBytes INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Files (ItemID TEXT, FileURL TEXT, TargetFile TEXT, FileComplete INTEGER, PRIMARY KEY (ItemID, TargetFile))");
            try (Cursor c = db.rawQuery("SELECT ItemID, ContentURL, State, PlaybackPath, DownloadedBytes, EstimatedBytes FROM Items", null)) {
                while (c.moveToNext()) {
                    DownloadItem item = new DownloadItem(this, c.getString(0), c.getString(1));
                    DownloadState state = DownloadState.valueOf(c.getString(2));
                    item.state = state == DownloadState.IN_PROGRESS ? DownloadState.PAUSED : state;
                    item.playbackPath = c.getString(3);
                    item.downloadedBytes = c.getLong(4);
                    item.estimatedBytes = c.getLong(5);
                    items.put(item.itemId, item);
                }
            }
            executor = Executors.newFixedThreadPool(Math.max(1, settings.maxConcurrentDownloads));
            started = true;
        }
        // The listener is called at once, on the calling thread, even when the manager had already
        // started; the library instead calls it only after its download service has started, so
        // callers there see it later and asynchronously.
        if (listener != null) listener.onStarted();
    }

    public void startForegroundDownload(Context context, Notification notification) {
        start(null);
    }

    public DownloadItem findItem(String itemId) {
        return items.get(itemId);
    }

    /** Adds an item for the manifest and starts it, or records it as already downloaded. */
    public void addDownload(String itemId, ManifestUrls urls, boolean completed) {
        DownloadItem item = new DownloadItem(this, itemId, urls.getManifest());
        if (completed) item.state = DownloadState.COMPLETED;
        items.put(itemId, item);
        db.execSQL("INSERT OR REPLACE INTO Items (ItemID, ContentURL, State, DownloadedBytes, EstimatedBytes) VALUES (?, ?, ?, 0, 0)",
                new Object[]{itemId, item.contentURL, item.state.name()});
        if (!completed) resume(item);
    }

    public void startDownloads() {
        for (DownloadItem item : items.values()) if (item.state != DownloadState.COMPLETED) resume(item);
    }

    /** Stops the item and deletes its files and records. */
    public void removeItem(String itemId) {
        DownloadItem item = items.remove(itemId);
        if (item != null) item.pauseRequested = true;
        db.execSQL("DELETE FROM Files WHERE ItemID = ?", new Object[]{itemId});
        db.execSQL("DELETE FROM Items WHERE ItemID = ?", new Object[]{itemId});
        delete(itemDir(itemId));
    }

    /** The local playlist of a downloaded item, as a file URL. */
    public String getPlaybackURL(String itemId) {
        DownloadItem item = items.get(itemId);
        return item == null || item.playbackPath == null ? null : Uri.fromFile(new File(item.playbackPath)).toString();
    }

    synchronized void resume(DownloadItem item) {
        if (item.state == DownloadState.COMPLETED || item.running) return;
        item.running = true;
        item.pauseRequested = false;
        executor.execute(() -> download(item));
    }

    synchronized void pause(DownloadItem item) {
        if (item.running) {
            item.pauseRequested = true;
        } else if (item.state != DownloadState.COMPLETED) {
            setState(item, DownloadState.PAUSED);
            for (DownloadStateListener l : listeners) l.onDownloadPause(item);
        }
    }

    private void download(DownloadItem item) {
        try {
            if (item.playbackPath == null) loadMetadata(item);
            if (stopped(item)) return;
            setState(item, DownloadState.IN_PROGRESS);
            for (DownloadStateListener l : listeners) l.onDownloadStart(item);
            List<String[]> files = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT FileURL, TargetFile FROM Files WHERE ItemID = ? AND FileComplete = 0", new String[]{item.itemId})) {
                while (c.moveToNext()) files.add(new String[]{c.getString(0), c.getString(1)});
            }
            for (String[] file : files) {
                if (stopped(item)) return;
                item.downloadedBytes += fetch(file[0], new File(itemDir(item.itemId), file[1]));
                db.execSQL("UPDATE Files SET FileComplete = 1 WHERE ItemID = ? AND TargetFile = ?", new Object[]{item.itemId, file[1]});
                setState(item, DownloadState.IN_PROGRESS);
                for (DownloadStateListener l : listeners) l.onProgressChange(item, item.downloadedBytes);
            }
            if (stopped(item)) return;
            item.estimatedBytes = item.downloadedBytes;
            item.running = false;
            setState(item, DownloadState.COMPLETED);
            for (DownloadStateListener l : listeners) l.onDownloadComplete(item);
        } catch (Exception e) {
            item.running = false;
            if (items.get(item.itemId) != item) return;
            setState(item, DownloadState.FAILED);
            for (DownloadStateListener l : listeners) l.onDownloadFailure(item, e);
        }
    }

    /** True when the item was removed (nothing more is told) or paused (the pause is told). */
    private synchronized boolean stopped(DownloadItem item) {
        if (items.get(item.itemId) != item) return true;
        if (!item.pauseRequested) return false;
        item.running = false;
        setState(item, DownloadState.PAUSED);
        for (DownloadStateListener l : listeners) l.onDownloadPause(item);
        return true;
    }

    /** Reads the manifest (and the chosen variant's playlist), lists its files and writes the local playlist. */
    private void loadMetadata(DownloadItem item) throws IOException {
        String url = item.contentURL;
        String playlist = text(url);
        List<DownloadItem.Track> tracks = new ArrayList<>();
        String[] lines = playlist.split("\n");
        for (int i = 0; i < lines.length - 1; i++) {
            if (lines[i].startsWith("#EXT-X-STREAM-INF") && lines[i].contains("BANDWIDTH=")) {
                String bandwidth = lines[i].substring(lines[i].indexOf("BANDWIDTH=") + 10).split(",")[0].trim();
                tracks.add(new DownloadItem.Track(Long.parseLong(bandwidth), resolve(url, lines[i + 1].trim())));
            }
        }
        long bitrate = 0;
        if (!tracks.isEmpty()) {
            DownloadItem.Track chosen = null;
            for (DownloadStateListener l : listeners) if (chosen == null) chosen = l.onTracksAvailable(item, tracks);
            if (chosen == null) chosen = tracks.get(0);
            bitrate = chosen.bitrate;
            url = chosen.url;
            playlist = text(url);
        }
        StringBuilder local = new StringBuilder();
        double seconds = 0;
        int index = 0;
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0]);
            if (line.isEmpty() || line.startsWith("#")) {
                local.append(line).append('\n');
                continue;
            }
            String target = "file" + index++ + (line.contains(".") ? line.substring(line.lastIndexOf('.')).split("\\?")[0] : "");
            db.execSQL("INSERT OR REPLACE INTO Files (ItemID, FileURL, TargetFile, FileComplete) VALUES (?, ?, ?, 0)",
                    new Object[]{item.itemId, resolve(url, line), target});
            local.append(target).append('\n');
        }
        File folder = itemDir(item.itemId);
        folder.mkdirs();
        File playlistFile = new File(folder, "index.m3u8");
        try (OutputStream out = new FileOutputStream(playlistFile)) {
            out.write(local.toString().getBytes(StandardCharsets.UTF_8));
        }
        item.playbackPath = playlistFile.getAbsolutePath();
        item.estimatedBytes = (long) (bitrate * seconds / 8);
        setState(item, DownloadState.INFO_LOADED);
    }

    private void setState(DownloadItem item, DownloadState state) {
        item.state = state;
        db.execSQL("UPDATE Items SET State = ?, PlaybackPath = ?, DownloadedBytes = ?, EstimatedBytes = ? WHERE ItemID = ?",
                new Object[]{state.name(), item.playbackPath, item.downloadedBytes, item.estimatedBytes, item.itemId});
    }

    private File itemDir(String itemId) {
        return new File(dir, "items/" + itemId);
    }

    private static String resolve(String base, String relative) throws IOException {
        return new URL(new URL(base), relative).toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        return connection;
    }

    private static String text(String url) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = open(url).getInputStream()) {
            copy(in, bytes);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    /** Downloads one file, after checking that it fits in the free space; returns its size. */
    private long fetch(String url, File target) throws IOException {
        HttpURLConnection connection = open(url);
        if (target.getParentFile().getUsableSpace() < connection.getContentLengthLong()) throw new Utils.LowDiskSpaceException();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            return copy(in, out);
        }
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long size = 0;
        for (int read; (read = in.read(buffer)) > 0; size += read) out.write(buffer, 0, read);
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
