/*
 * Runnable that waits for a download link, reads the file's size, and then either starts the APK
 * download or asks the user to confirm using mobile data. It polls
 * IGPDownloadFreemium.getDownloadLinkResult up to six times, four seconds apart. It then opens a
 * GET connection to downloadUrl only to read the content length into freemium.apkSize. On Wi-Fi it
 * fills the shared static fields and runs a DownloadTask directly; otherwise it builds a
 * confirmation dialog on the UI thread whose buttons hand off to the other listeners. If no link
 * arrives or the size probe fails, the activity ends with result 102.
 */
package igp.freemium;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftDPMF.R;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPDownloadFreemium;
import com.solsatra.android2d.igp.IGPUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DownloadChecker implements Runnable{


    public final IGPDownloadFreemium freemium;

    public DownloadChecker(IGPDownloadFreemium freemium) {
        this.freemium = freemium;
    }



    public void run() {
        // isDownloading is static. It is cleared here, set only when a link result arrives, and
        // decides the branch below.
        IGPDownloadFreemium.isDownloading = false;
        int i = 0;
        // At most six polls. The sleep comes before each check, so the first check happens after
        // four seconds and giving up takes about 24 seconds.
        while (i < 6) {
            i++;
            try {
                Thread.sleep(4000);
            } catch (InterruptedException ignored) {

            }
            if (IGPDownloadFreemium.getDownloadLinkResult()) {
                IGPDownloadFreemium.isDownloading = true;

                break;
            }
        }
        if (IGPDownloadFreemium.isDownloading) {
            // The activity may have been cancelled during polling; in that case return without
            // setting a result or finishing.
            if (freemium.cancelled) {
                return;
            }
            try {
                // Probe connection: only the Content-Length header is used, and the connection is
                // closed straight after.
                HttpURLConnection con = (HttpURLConnection) new URL(IGPDownloadFreemium.downloadUrl)
                        .openConnection();
                con.setRequestMethod(
                        "GET");
                // Timeouts are 60 s to connect and 180 s to read.
                con.setConnectTimeout(
                        60000);
                con.setReadTimeout(
                        180000);
                con.setDoOutput(
                        false);
                con.connect();
                // getContentLength returns -1 when the server sends no length. apkSize is later
                // the denominator for progress percentages and the size shown in the dialog.
                freemium.apkSize = con.getContentLength();
                con.disconnect();

                // Throwing drops into the catch below, which falls through to setResult(102) and
                // finish. Any network error in the probe ends the same way.
                if (freemium.apkSize <= 0) {
                    throw new Exception();
                }
                String apkUrl;

                // On Wi-Fi the download starts straight away without asking.
                if (IGPUtils.IsWifiAlive(IGPDownloadFreemium.currentActivity)) {
                    IGPDownloadFreemium.progressSpinner = (ProgressBar) freemium.findViewById(R.id.progressBar1);
                    IGPDownloadFreemium.progressBar = (ProgressBar) freemium.findViewById(R.id.progress_bar_downloading);
                    IGPDownloadFreemium.progressText = (TextView) freemium.findViewById(R.id.text_view_download_caption);
                    apkUrl = IGPDownloadFreemium.downloadUrl;
                    // apkFileName is static; clearing it keeps a name from an earlier download
                    // from surviving when the URL has no slash.
                    IGPDownloadFreemium.apkFileName = null;
                    IGPDownloadFreemium.storagePath = freemium.getTempDownloadPath();
                    // The file name is everything after the last slash, e.g. a URL ending in
                    // /files/game.apk gives game.apk. With no slash it stays null and DownloadTask
                    // substitutes its default name.
                    int slashIndex = apkUrl.lastIndexOf('/');
                    if (slashIndex != -1)
                        IGPDownloadFreemium.apkFileName = apkUrl.substring(slashIndex + 1, apkUrl.length());
                    // Checked again after the probe, so a cancel that happened in the meantime
                    // starts no task.
                    if (!freemium.cancelled) {
                        IGPDownloadFreemium.downloadTask =
                                new DownloadTask(IGPDownloadFreemium.storagePath, IGPDownloadFreemium.apkFileName, freemium);
                        IGPDownloadFreemium.downloadTask.execute(apkUrl);
                    }
                } else {
                    // The dialog must be built and shown on the UI thread, so this work is posted
                    // there. This thread continues to the return below without waiting.
                    IGPDownloadFreemium.currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            View view = IGPDownloadFreemium.currentActivity.getLayoutInflater().inflate(R.layout.wdigp_popup_confirm_using_3g_to_download, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(IGPDownloadFreemium.currentActivity);
                            TextView name_text3G = (TextView) view.findViewById(R.id.text_view_dialog3G_game_name);
                            TextView size_text3G = (TextView) view.findViewById(R.id.text_view_dialog3G_content_size);
                            TextView price_text3G = (TextView) view.findViewById(R.id.text_view_dialog3G_content_price);
                            TextView description_text3G = (TextView) view.findViewById(R.id.text_view_dialog3G_content1);
                            Button button_download3G = (Button) view.findViewById(R.id.btn_dialog3G_DownloadNow);
                            Button button_cancel3G = (Button) view.findViewById(R.id.btn_dialog3G_cancel);

                            // For Arabic, IGP's Arabic typeface is applied only when
                            // IGP.IsSupportAR is false, and every text is right-aligned.
                            if (IGP.IsLanguage("AR")) {
                                if (!IGP.IsSupportAR()) {
                                    Typeface tf = IGP.getArabicFont();
                                    if (tf != null) {
                                        name_text3G.setTypeface(tf);
                                        size_text3G.setTypeface(tf);
                                        price_text3G.setTypeface(tf);
                                        description_text3G.setTypeface(tf);
                                        button_download3G.setTypeface(tf);
                                        button_cancel3G.setTypeface(tf);
                                    }
                                }

                                name_text3G.setGravity(Gravity.RIGHT);
                                size_text3G.setGravity(Gravity.RIGHT);
                                price_text3G.setGravity(Gravity.RIGHT);
                                description_text3G.setGravity(Gravity.RIGHT);
                                button_download3G.setGravity(Gravity.RIGHT);
                                button_cancel3G.setGravity(Gravity.RIGHT);
                            }

                            // Game name string keyed by gameIndex, replaced by statusMessage when
                            // that is non-empty.
                            String line2 = IGP.getIGPString(IGP.gameNameStringBase + IGPDownloadFreemium.gameIndex);

                            if (!IGPDownloadFreemium.statusMessage.equals(""))
                                line2 = IGPDownloadFreemium.statusMessage;
                            name_text3G.setText(Html.fromHtml(line2));

                            // The English locale forces a dot as the decimal separator, e.g. an
                            // apkSize of 5,242,880 bytes gives 5.00 MB.
                            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en"));
                            formatter.applyPattern("0.00");
                            line2 =
                                    formatter.format(freemium.apkSize / 1024.0D / 1024.0D) + " MB";
                            size_text3G.setText(Html.fromHtml(IGP.getIGPString(IGP.contentSizeStringId) + " " + line2));

                            line2 = "<b>" + IGP.getIGPString(IGP.priceLabelStringId) + " " +
                                    IGP.getIGPString(IGP.priceValueStringId) + " *</br>";

                            price_text3G.setText(Html.fromHtml(line2));
                            line2 = "<b>* " + IGP.getIGPString(IGP.mobileDataNoticeStringId) + "</b> " +
                                    IGP.getIGPString(IGP.mobileDataNoticeDetailStringId);
                            description_text3G.setText(Html.fromHtml(line2));

                            button_cancel3G.setText(Html.fromHtml(IGP.getIGPString(IGP.cancelStringId)));
                            button_download3G.setText(Html.fromHtml(IGP.getIGPString(IGP.downloadNowStringId)));

                            // Name and buttons are centered after the Arabic right alignment, so
                            // only size, price and description keep it.
                            name_text3G.setGravity(Gravity.CENTER);
                            button_download3G.setGravity(Gravity.CENTER);
                            button_cancel3G.setGravity(Gravity.CENTER);

                            // Listeners are bound after create so they can hold the dialog
                            // instance. Download now starts the task and dismisses; Cancel cancels
                            // and finishes; any cancel, back key included, finishes the activity.
                            AlertDialog dialog3G = builder.create();
                            button_download3G.setOnClickListener(new DownloadNowClickListener(freemium, dialog3G));
                            button_cancel3G.setOnClickListener(new DismissAndFinishClickListener(freemium, dialog3G));
                            dialog3G.setOnCancelListener(new FinishOnCancelListener(freemium));
                            // The custom view is set with no padding around it.
                            dialog3G.setView(view, 0, 0, 0, 0);
                            dialog3G.show();
                        }
                    });

                }
                // Both started paths return here, skipping the failure result below.
                return;
            } catch (Exception ignored) {
            }
        }

        // Reached when no link arrived within six polls or the size probe failed.
        freemium.setResult(102);
        freemium.finish();
    }
}
