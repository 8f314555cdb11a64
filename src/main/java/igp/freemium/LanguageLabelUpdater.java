/*
 * Runnable that sets the demo's language label from IGPDemo.LANGUAGES at demo.languageIndex. It
 * does nothing unless it was built with the language view's id.
 */
package igp.freemium;

import com.solsatra.android.GloftDPMF.R;
import com.solsatra.android2d.igp.IGPDemo;

/**
 * Actualizador de texto para la etiqueta de idioma.
 */
public class LanguageLabelUpdater implements Runnable {
    public final IGPDemo demo;
    public final int viewId;

    public LanguageLabelUpdater(IGPDemo demo, int viewId) {
        this.demo = demo;
        this.viewId = viewId;
    }

    @Override
    public void run() {
        if (viewId == R.id.wigp_tv_language) {
            // languageIndex must be a valid index into LANGUAGES.
            demo.languageView.setText("Language:  " + IGPDemo.LANGUAGES[demo.languageIndex]);
        }
    }
}
