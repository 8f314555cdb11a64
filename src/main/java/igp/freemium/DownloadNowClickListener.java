/*
 * Click handler for the mobile-data dialog's Download now button, repeating DownloadChecker's
 * Wi-Fi branch. It binds the progress views into IGPDownloadFreemium's static fields and derives
 * apkFileName from the text after the last slash of downloadUrl. It then starts a DownloadTask and
 * dismisses the dialog.
 */
package igp.freemium;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftDPMF.R;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPDownloadFreemium;

/**
 * Listener para iniciar la descarga inmediatamente.
 */
public class DownloadNowClickListener implements View.OnClickListener {
    public final IGPDownloadFreemium freemium;
    public final AlertDialog dialog;

    public DownloadNowClickListener(IGPDownloadFreemium freemium, AlertDialog dialog) {
        this.freemium = freemium;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        IGPDownloadFreemium.progressSpinner = (ProgressBar) freemium.findViewById(R.id.progressBar1);
        IGPDownloadFreemium.progressBar = (ProgressBar) freemium.findViewById(R.id.progress_bar_downloading);
        // On small screens the bar is sized to two thirds of the screen width, e.g. 720 px gives
        // 480 px.
        if (!IGP.isLargeScreen) {
            IGPDownloadFreemium.progressBar.getLayoutParams().width = IGP.screenWidth * 2 / 3;
        }
        IGPDownloadFreemium.progressText = (TextView) freemium.findViewById(R.id.text_view_download_caption);
        String apkUrl = IGPDownloadFreemium.downloadUrl;
        IGPDownloadFreemium.apkFileName = null;
        IGPDownloadFreemium.storagePath = freemium.getTempDownloadPath();
        int slashIndex = apkUrl.lastIndexOf('/');
        if (slashIndex != -1) {
            IGPDownloadFreemium.apkFileName = apkUrl.substring(slashIndex + 1, apkUrl.length());
        }
        IGPDownloadFreemium.downloadTask = new DownloadTask(IGPDownloadFreemium.storagePath, IGPDownloadFreemium.apkFileName, freemium);
        IGPDownloadFreemium.downloadTask.execute(apkUrl);
        // Unlike cancel, dismiss does not run the dialog's FinishOnCancelListener, so the activity
        // is not finished here and the progress views stay in use.
        dialog.dismiss();
    }
}
