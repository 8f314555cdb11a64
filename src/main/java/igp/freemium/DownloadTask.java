/*
 * AsyncTask that downloads an APK into outputDir/fileName and reports progress through
 * IGPDownloadFreemium.updateProgressBar. doInBackground records its outcome in resultCode rather
 * than in its return value. onPostExecute reads that code and, on success, finishes the download
 * activity, opens IGPScreenshot, and either installs the file or first sends the user to the
 * unknown-sources settings. The static paused and hasProgress flags are shared with other classes
 * and reset by each new task.
 */
package igp.freemium;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPDownloadFreemium;
import com.solsatra.android2d.igp.IGPScreenshot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DownloadTask extends AsyncTask<String, Integer, Long> {

    public IGPDownloadFreemium freemium;
    /**
     * 0 after a complete copy, 1 when checkSDSpaceAvailable rejects apkSize, and 2 after any
     * exception. With several URLs, the last one processed decides.
     */
    public int resultCode = 0;
    /**
     * Holds the same activity as freemium; onPostExecute casts it back.
     */
    public DownloadListener listener;
    public interface DownloadListener {}
    public File outputDir;
    public String fileName;
    public static boolean hasProgress;
    /**
     * Static, so code outside the task can pause or resume it; CancelDialogClickListener clears
     * it.
     */
    public static boolean paused;

    @Override
    public Long doInBackground(String... urls) {
        for (String url : urls) {
            try {
                byte[] buff = new byte[5000];
                double downloaded = 0.0D, count;
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");
                // Ten-second timeouts, much shorter than those of the size probe in
                // DownloadChecker.
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                con.setDoOutput(false);
                con.connect();
                con.getHeaderField("Content-Disposition");

                // Space is checked against apkSize from the earlier probe, not against this
                // response.
                if (!IGPDownloadFreemium.checkSDSpaceAvailable(freemium.apkSize)) {
                    resultCode = 1;
                } else {
                    // Utilizar directamente el objeto File como el directorio de salida y el nombre del archivo
                    FileOutputStream stream = new FileOutputStream(new File(outputDir, fileName));
                    InputStream input = con.getInputStream();

                    int bytesRead;
                    // read returns -1 at end of stream, which ends the loop; cancellation also
                    // ends it between chunks.
                    while ((bytesRead = input.read(buff)) > 0 && !isCancelled()) {
                        // Espera activa mientras la descarga está en pausa; una cancelación la termina
                        while (paused && !isCancelled()) {
                        }
                        // Rechecked after the pause loop, so a chunk read before cancelling is not
                        // written.
                        if (isCancelled()) {
                            break;
                        }
                        stream.write(buff, 0, bytesRead);

                        count = bytesRead;
                        downloaded += count;
                        // Percentage of bytes so far, e.g. 2,621,440 of 5,242,880 gives 50, and
                        // the text becomes 2.50MB / 5.00MB.
                        int percentage = (int) ((downloaded / freemium.apkSize) * 100.0D);

                        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en"));
                        df.applyPattern("0.00");

                        double downloadedMb = downloaded / 1024 / 1024;
                        double totalMb = freemium.apkSize / 1024.0D / 1024.0D;
                        String txtProgress = df.format(downloadedMb) + "MB / " + df.format(totalMb) + "MB";
                        hasProgress = true;
                        IGPDownloadFreemium.updateProgressBar(percentage, txtProgress);
                    }

                    stream.close();
                    input.close();
                    resultCode = 0;
                }
                con.disconnect();
            } catch (Exception e) {
                resultCode = 2;
            }
            // Once cancelled, any remaining URLs are skipped.
            if (isCancelled()) break;
        }
        // Constant return; the outcome travels in resultCode.
        return 0L;
    }

    @Override
    public void onPostExecute(Long aLong) {
        IGPDownloadFreemium freemiumActivity = (IGPDownloadFreemium) listener;
        if (resultCode == 0) {
            String downloadedName = IGPDownloadFreemium.apkFileName;
            if (downloadedName != "" || downloadedName != null) {
                try {
                    // The path is rebuilt from the static storagePath and apkFileName, which the
                    // caller sets before execute.
                    File file = new File(IGPDownloadFreemium.storagePath + "/" + IGPDownloadFreemium.apkFileName);
                    // If the file is absent, nothing further happens and the activity stays open.
                    if (file.exists()) {
                        freemiumActivity.finish();
                        Intent intent = new Intent(freemiumActivity, IGPScreenshot.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("GAME_INDEX", IGPDownloadFreemium.gameIndex);
                        freemiumActivity.startActivity(intent);
                        // Fixed tracking codes; the type code depends on whether gameListIndex is
                        // 0.
                        int typeCode = IGPDownloadFreemium.gameListIndex == 0 ? 234551 : 234552;
                        IGP.trackEvent(51909, IGP.isAlternateStore ? 234550 : 234549, IGP.trackingPage,
                                IGPDownloadFreemium.gameCode, typeCode,
                                IGPDownloadFreemium.gameIndex + 1, 216527, 238557);
                        // Sin permiso para instalar paquetes: se pide en ajustes y se deja la instalación pendiente
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !freemiumActivity.getPackageManager().canRequestPackageInstalls()) {
                            // On Android 11 and later without install permission, the path and
                            // name are stored in IGPScreenshot's static fields with
                            // needInstallGame. The settings page for this app's unknown-source
                            // permission is then opened.
                            IGPScreenshot.needInstallGame = true;
                            IGPScreenshot.newApkPath = IGPDownloadFreemium.storagePath;
                            IGPScreenshot.apkName = IGPDownloadFreemium.apkFileName;
                            Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                            settingsIntent.setData(Uri.parse("package:" + freemiumActivity.getPackageName()));
                            freemiumActivity.startActivity(settingsIntent);
                        } else {
                            freemiumActivity.installApk(file);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            // Any non-zero code ends the activity with result 102.
            freemiumActivity.setResult(102);
            freemiumActivity.finish();
        }
    }

    public DownloadTask(String path, String fileName, IGPDownloadFreemium freemiumActivity) {
        this.freemium = freemiumActivity;
        this.listener = freemiumActivity;
        this.outputDir = new File(path);
        // A null name falls back to provisional_name.apk.
        this.fileName = fileName != null ? fileName : "provisional_name.apk";
        // The static flags are reset, so each new task starts unpaused and with no progress.
        hasProgress = false;
        paused = false;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }
}
