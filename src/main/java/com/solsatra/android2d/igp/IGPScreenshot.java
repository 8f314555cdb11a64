/*
 * Shows one game from a shared game list as a screenshot page with close, skip, buy, play and
 * condition-text controls, and turns a buy press into one of four outcomes: an installed-game
 * notice, an SMS-style purchase, a no-connection dialog, or a download activity whose result comes
 * back through onActivityResult. Layout, bitmaps, scale and exit flags come from IGP statics,
 * while this class keeps its own statics for the current instance, the click debounce, the reentry
 * guard and a pending APK install. onCreate and onNewIntent both run initLayout, which resolves
 * the game from GAME_INDEX and wires the shared touch listener; updateTexts fills the button, hint
 * and condition texts, and each focus gain refreshes them and may start the video screen once. A
 * pending install is copied into preferences in onSaveInstanceState and read back by
 * installPendingGame on resume.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.android.GloftDPMF.GLUtils.LowProfileListener;
import com.solsatra.android.GloftDPMF.R;
import com.solsatra.android.GloftDPMF.UtilsWrapper;
import com.solsatra.android2d.demounlocker.SMS;
import com.solsatra.android2d.demounlocker.SMSDevice;

import igp.freemium.BuyDialogOkListener;
import igp.freemium.BuyDialogSettingsListener;
import igp.freemium.DialogKeyListener;
import igp.freemium.DialogOkListener;
import igp.freemium.GameItem;
import igp.freemium.OkClickListener;
import igp.freemium.SettingsClickListener;
import igp.freemium.SettingsDialogKeyListener;

import java.io.File;

public class IGPScreenshot extends Activity
{
  /**
   * apkName, newApkPath and needInstallGame together describe an APK that is waiting for install
   * permission. They are static so they outlive this activity, and they are cleared either after
   * the install starts or after being copied to preferences.
   */
  public static String apkName = "";
  public static String newApkPath = "";
  /**
   * Reentry guard for conditionClickListener; onCreate resets it to false.
   */
  public static boolean isHandlingClick;
  public static Activity instance;
  /**
   * Static, so the one-second release debounce is shared by every control and by every instance of
   * this screen.
   */
  public static long lastClickTime;
  public static boolean needInstallGame;
  public Button closeButton;
  public Button skipButton;
  public Button buyButton;
  public TextView hintText;
  public TextView conditionText;
  public ImageView screenshotImage;
  public RelativeLayout screenshotLayout;
  public ProgressBar progressBar;
  /**
   * Stays -1 until initLayout reads GAME_INDEX. gameType 1 enables the condition-text click and
   * the priced hint; any other value gets the plain hint.
   */
  public int gameIndex = -1;
  public int gameType = 0;
  public ImageView transparentImage = null;
  public RelativeLayout hintLayout = null;
  public GameItem game = null;
  public ImageView playButton = null;
  /**
   * Captured the first time the screenshot layout is found and kept across onNewIntent;
   * onWindowFocusChanged uses its width to cap the condition text.
   */
  public LinearLayout.LayoutParams screenshotLayoutParams = null;
  public RelativeLayout mainLayout = null;
  /**
   * While true, buy presses, condition clicks and focus refreshes do nothing; close and the
   * early-exit paths set it, and initLayout clears it.
   */
  public boolean isClosing = false;
  /**
   * playTrailer comes from the PLAY_TRAILER extra and is consumed at the first focus gain, which
   * then sets trailerStarted so later layouts and closes finish the screen.
   */
  public boolean playTrailer = false;
  public boolean trailerStarted = false;
  public String trailerUrl = "";
  /**
   * One listener serves close, skip, the hint layout, play and buy. Down shows the pressed look;
   * up restores it, debounces, hit-tests the release in raw screen coordinates and dispatches by
   * id. It returns false on every path except the debounce, so views still run their own touch
   * handling.
   */
  public View.OnTouchListener touchListener = new View.OnTouchListener()
  {
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
      int id = view.getId();
      // Every action other than down and up falls through to return false with no change.
      int action = event.getAction() & MotionEvent.ACTION_MASK;
      if (action != MotionEvent.ACTION_DOWN)
      {
        if (action == MotionEvent.ACTION_UP)
        {
          updateButtonState(id, false);
          float rawX = event.getRawX();
          float rawY = event.getRawY();
          // A skip release is hit-tested against the whole hint layout rather than the button, so
          // letting go anywhere over the hint area counts.
          if (id == R.id.wigp_btn_screenshot_skip)
            view = IGPScreenshot.this.hintLayout;
          // ignore repeated releases within one second
          if (SystemClock.elapsedRealtime() - IGPScreenshot.lastClickTime < 1000L)
            return true;
          // The stamp is taken before the hit test, so a release outside the control still opens a
          // new one-second window.
          IGPScreenshot.lastClickTime = SystemClock.elapsedRealtime();
          // No action is taken unless IGP.isInConTrol accepts the raw release point for this view.
          if (IGP.isInConTrol(rawX, rawY, view))
          {
            if (id == R.id.wigp_btn_screenshot_close)
            {
              IGPScreenshot.this.close();
            }
            else if (id != R.id.wigp_btn_screenshot_skip && id != R.id.wigp_layout_tv_screenshot_hint
                && id != R.id.buy_item)
            {
              if (id == R.id.wigp_screenshot_play)
              {
                // Starts the video screen for the same game index and type; the reorder flag
                // reuses an existing video screen rather than stacking a second one.
                Intent intent = new Intent(IGPScreenshot.instance, IGPVideo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("GAME_INDEX", IGPScreenshot.this.gameIndex);
                intent.putExtra("GAME_TYPE", IGPScreenshot.this.gameType);
                IGPScreenshot.instance.startActivity(intent);
              }
            }
            else
            {
              // Skip, the hint layout and buy all end up in onBuyClicked.
              IGPScreenshot.this.onBuyClicked();
            }
          }
        }
      }
      else
      {
        updateButtonState(id, true);
      }
      return false;
    }

    // Close swaps between its own two drawables. Skip, hint and buy ids all repaint skipButton, so
    // pressing the hint or buy also shows the skip button as pressed. Play swaps between the two
    // IGP bitmaps, and any other id is ignored.
    public final void updateButtonState(int id, boolean pressed)
    {
      Button button;
      int background;
      if (id == R.id.wigp_btn_screenshot_close)
      {
        button = IGPScreenshot.this.closeButton;
        background = pressed ? R.drawable.wigp_style_button_close_press : R.drawable.wigp_style_button_close;
      }
      else
      {
        if (id != R.id.wigp_btn_screenshot_skip && id != R.id.wigp_layout_tv_screenshot_hint && id != R.id.buy_item)
        {
          if (id == R.id.wigp_screenshot_play)
            IGPScreenshot.this.playButton.setImageBitmap(pressed ? IGP.playButtonPressedBitmap : IGP.playButtonBitmap);
          return;
        }
        button = IGPScreenshot.this.skipButton;
        background = pressed ? R.drawable.wigp_style_button_next_press : R.drawable.wigp_style_button_next;
      }
      button.setBackgroundResource(background);
    }
  };
  /**
   * Only acts for gameType 1 and only on the condition text. The flag is set before the work and
   * cleared afterwards on every path past the type check, so a nested click during the call
   * returns at once.
   */
  public View.OnClickListener conditionClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      if (IGPScreenshot.isHandlingClick)
        return;
      if (IGPScreenshot.this.gameType != 1)
        return;
      IGPScreenshot.isHandlingClick = true;
      if (view.getId() == R.id.wigp_tv_condition)
      {
        GameItem item = IGPScreenshot.this.game;
        if (item != null && !IGPUtils.IsGameInstalled(item) && !IGP.isExiting && !IGPScreenshot.this.isClosing
            && !IGPScreenshot.this.isFinishing())
          SMS.getLegalIGP("com.solsatra.android2d.igp.IGPScreenshot", IGPScreenshot.this.game.gameCode);
      }
      IGPScreenshot.isHandlingClick = false;
    }
  };

  /**
   * Runs from onCreate and again from onNewIntent. The intent must carry extras. game stays null
   * when GAME_INDEX is negative or past the list, and the screen finishes.
   */
  public void initLayout()
  {
    if (trailerStarted)
      finish();
    // The layout variant and the orientation lock both follow IGP.isPortrait, which onResume
    // reapplies.
    setContentView(IGP.isPortrait ? R.layout.wigp_screenshot_portrait : R.layout.wigp_screenshot);
    // A refusal to set the orientation is ignored.
    int orientation = IGP.isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    try
    {
      setRequestedOrientation(orientation);
    }
    catch (Exception e)
    {
    }
    mainLayout = (RelativeLayout)findViewById(R.id.wigp_main_screenshot);
    // Example: with three games, GAME_INDEX 3 fails the size check, game stays null and the screen
    // finishes before any view is wired.
    int index = getIntent().getExtras().getInt("GAME_INDEX");
    this.gameIndex = index;
    if (index >= 0)
    {
      if (IGP.gameList != null && index < IGP.gameList.size())
        game = IGP.gameList.get(this.gameIndex);
    }
    if (game == null)
    {
      finish();
      return;
    }
    // Read only after the game has been found.
    this.gameType = getIntent().getExtras().getInt("GAME_TYPE");
    closeButton = (Button)findViewById(R.id.wigp_btn_screenshot_close);
    skipButton = (Button)findViewById(R.id.wigp_btn_screenshot_skip);
    conditionText = (TextView)findViewById(R.id.wigp_tv_condition);
    screenshotImage = (ImageView)findViewById(R.id.wigp_img_screenshot);
    buyButton = (Button)findViewById(R.id.buy_item);
    if (closeButton != null)
      closeButton.setOnTouchListener(touchListener);
    if (skipButton != null)
      skipButton.setOnTouchListener(touchListener);
    if (conditionText != null)
    {
      conditionText.setMovementMethod(ScrollingMovementMethod.getInstance());
      conditionText.setOnClickListener(conditionClickListener);
    }
    // A non-empty trailer URL reveals close, skip and play. game.trailerUrl must not be null,
    // because equals is called on it.
    trailerUrl = game.trailerUrl;
    if (!trailerUrl.equals(""))
    {
      if (closeButton != null)
      {
        closeButton.setOnTouchListener(touchListener);
        closeButton.setVisibility(View.VISIBLE);
      }
      if (skipButton != null)
      {
        skipButton.setOnTouchListener(touchListener);
        skipButton.setVisibility(View.VISIBLE);
      }
      playButton = (ImageView)findViewById(R.id.wigp_screenshot_play);
      playButton.setImageBitmap(IGP.playButtonBitmap);
      playButton.setOnTouchListener(touchListener);
      ViewGroup.LayoutParams layoutParams = playButton.getLayoutParams();
      // The play button is sized from the bitmap times IGP.scale; for example, a 64x64 bitmap at
      // scale 1.5 gives 96x96.
      layoutParams.height = (int)(IGP.playButtonBitmap.getHeight() * IGP.scale);
      layoutParams.width = (int)(IGP.playButtonBitmap.getWidth() * IGP.scale);
      if (playButton != null)
      {
        // Play is offered only while Wi-Fi is up; onWindowFocusChanged repeats this check on every
        // focus gain.
        if (IGPUtils.IsWifiAlive(instance))
          playButton.setVisibility(View.VISIBLE);
        else
          playButton.setVisibility(View.GONE);
      }
      progressBar = (ProgressBar)findViewById(R.id.wdigp_screenshot_progress);
      progressBar.setVisibility(View.GONE);
    }
    if (IGP.screenshotBitmaps != null && screenshotImage != null)
    {
      // map the game index onto the screenshot list, which may be shifted by an offset
      int screenshotIndex = gameIndex - IGP.screenshotOffset;
      // Example with offset 2 and offsetEnd 5: game 4 gives 4-2+2=4, so it is unshifted, while
      // game 7 gives 5. When offset is 0 or offsetEnd is -1, the subtraction alone applies. Only
      // the first bitmap of that game's list is shown.
      if (IGP.screenshotOffset != 0 && IGP.screenshotOffsetEnd != -1 && gameIndex <= IGP.screenshotOffsetEnd)
        screenshotIndex += IGP.screenshotOffset;
      if (screenshotIndex < IGP.screenshotBitmaps.size() && IGP.screenshotBitmaps.get(screenshotIndex) != null)
        screenshotImage.setImageBitmap(IGP.screenshotBitmaps.get(screenshotIndex).get(0));
    }
    hintLayout = (RelativeLayout)findViewById(R.id.wigp_layout_tv_screenshot_hint);
    hintText = (TextView)findViewById(R.id.wigp_tv_screenshot_hint);
    if (IGP.IsLanguage("AR"))
    {
      // The bundled Arabic font is used only when the device lacks Arabic support. The hint is
      // right-aligned.
      if (!IGP.IsSupportAR())
      {
        Typeface arabicFont = IGP.getArabicFont();
        if (arabicFont != null)
          hintText.setTypeface(arabicFont);
      }
      hintText.setGravity(Gravity.RIGHT);
    }
    if (gameType == 0 && !trailerUrl.equals(""))
    {
      hintText.setText(IGP.getIGPString(IGP.TEXT_GET_GAME));
      hintText.setVisibility(View.VISIBLE);
    }
    // Must run after buyButton, hintText, conditionText and closeButton are looked up, because
    // updateTexts writes to them.
    updateTexts();
    screenshotLayout = (RelativeLayout)findViewById(R.id.wigp_screenshot_layout);
    // The params are cast to LinearLayout.LayoutParams, which requires the layout's parent to be a
    // LinearLayout.
    if (screenshotLayoutParams == null && screenshotLayout != null)
      screenshotLayoutParams = (LinearLayout.LayoutParams)screenshotLayout.getLayoutParams();
    if (hintLayout != null)
    {
      hintLayout.setVisibility(View.VISIBLE);
      hintLayout.setOnTouchListener(touchListener);
    }
    transparentImage = (ImageView)findViewById(R.id.wigp_img_transprent);
    transparentImage.setVisibility(View.GONE);
    // When both views exist, the separate buy row is hidden and the single buy button is used
    // instead.
    LinearLayout buyLayout = (LinearLayout)findViewById(R.id.wigp_view_screenshot_buy);
    if (buyLayout != null && buyButton != null)
    {
      buyLayout.setVisibility(View.GONE);
      buyButton.setVisibility(View.VISIBLE);
    }
    // Cleared at the end so a screen reused through onNewIntent accepts clicks again.
    isClosing = false;
  }

  /**
   * Each branch is taken only when the screen is not exiting, closing or finishing.
   * IGPUtils.GetGLGameInstalled is called before the installed check. An installed game gets a
   * notice, a game of type 1 goes through SMS purchase, and any other type goes through the
   * download activity or, when offline, the no-connection dialog.
   */
  public final void onBuyClicked()
  {
    if (!IGP.isExiting && !isClosing && !isFinishing())
    {
      IGPUtils.GetGLGameInstalled(IGP.appContext);
      if (game != null)
      {
        if (IGPUtils.IsGameInstalled(game))
        {
          Dialog dialog = new Dialog(this);
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          dialog.setContentView(R.layout.wdigp_time_out_popup);
          TextView messageView = (TextView)dialog.findViewById(R.id.txt_time_out);
          ((TextView)dialog.findViewById(R.id.txt_title_time_out)).setVisibility(View.GONE);
          String message = IGP.getIGPString(IGP.TEXT_GAME_INSTALLED);
          // Upper-cases the first character before HTML parsing; the string must be non-empty, or
          // substring throws.
          messageView.setText(Html.fromHtml(message.substring(0, 1).toUpperCase() + message.substring(1)));
          Button okButton = (Button)dialog.findViewById(R.id.dialogButtonOK);
          Button settingsButton = (Button)dialog.findViewById(R.id.dialogButtonSettings);
          okButton.setOnClickListener(new DialogOkListener(this, dialog));
          settingsButton.setVisibility(View.GONE);
          dialog.setOnKeyListener(new DialogKeyListener(this, dialog));
          dialog.setCancelable(true);
          dialog.setCanceledOnTouchOutside(false);
          okButton.setText(IGP.getIGPString(IGP.TEXT_OK));
          dialog.show();
          return;
        }
        if (game.type == 1)
        {
          if (!IGP.isExiting && !isClosing && !isFinishing())
          {
            SMSDevice device = new SMSDevice();
            // The purchase proceeds when the no-SIM rule is off, or when the SIM state is neither
            // 0 nor 1 and no WAP profile is in use. Otherwise a no-SIM toast is shown.
            if (device.getSimState() != 1 && device.getSimState() != 0 && !SMS.isWapProfile()
                || !SMS.useNotBuyGameWithoutSimCard())
            {
              String phoneModel = IGP.getAppProperty("PHONE-MODEL");
              // A missing or empty PHONE-MODEL property is sent as "0".
              String model = phoneModel == null || phoneModel.equals("") ? "0" : phoneModel;
              // The list code depends on whether listType is 0, the mode code depends on
              // isAlternateStore, and the game's position is reported as position + 1; the same
              // trio is built for every tracking call in this class.
              int listCode = game.listType == 0 ? 234551 : 234552;
              int modeCode = IGP.isAlternateStore ? 234550 : 234549;
              GameItem item = game;
              SMS.stateBuyIGP(item.pageCode, item.gameCode, IGP.getFullPageURL(gameIndex), model,
                  "com.solsatra.android2d.igp.IGPScreenshot", IGP.billingContext, true, modeCode, listCode, game.position + 1);
            }
            else
            {
              Toast.makeText(instance, IGP.getIGPString(IGP.TEXT_NO_SIM_CARD), Toast.LENGTH_SHORT).show();
            }
          }
        }
        else
        {
          if (!IGPUtils.HasConnectivity())
          {
            int listCode = game.listType == 0 ? 234551 : 234552;
            int modeCode = IGP.isAlternateStore ? 234550 : 234549;
            // Offline presses are tracked twice, before and after the dialog is shown, and the two
            // calls differ only in their last two codes.
            IGP.trackEvent(51909, modeCode, IGP.trackingPage, game.gameCode, listCode, game.position + 1, 216526, 216527);
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wdigp_time_out_popup);
            TextView messageView = (TextView)dialog.findViewById(R.id.txt_time_out);
            ((TextView)dialog.findViewById(R.id.txt_title_time_out))
                .setText(Html.fromHtml(IGP.getIGPString(IGP.TEXT_NO_CONNECTION_TITLE)));
            messageView.setText(Html.fromHtml(IGP.getIGPString(IGP.TEXT_NO_CONNECTION_MESSAGE)));
            Button okButton = (Button)dialog.findViewById(R.id.dialogButtonOK);
            Button settingsButton = (Button)dialog.findViewById(R.id.dialogButtonSettings);
            okButton.setOnClickListener(new OkClickListener(this, dialog));
            settingsButton.setOnClickListener(new SettingsClickListener(this, dialog));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            okButton.setText(IGP.getIGPString(IGP.TEXT_OK));
            settingsButton.setText(IGP.getIGPString(IGP.TEXT_SETTINGS));
            dialog.show();
            IGP.trackEvent(51909, modeCode, IGP.trackingPage, game.gameCode, listCode, game.position + 1, 216527, 241279);
            return;
          }
          // The download screen shows no status message on the alternate store and the game's own
          // download message otherwise.
          if (IGP.isAlternateStore)
            IGPDownloadFreemium.statusMessage = "";
          else
            IGPDownloadFreemium.statusMessage = game.downloadMessage;
          Intent intent = new Intent(this, IGPDownloadFreemium.class);
          intent.putExtra("GAME_INDEX", gameIndex);
          intent.putExtra("PAGE_CODE", game.pageCode);
          intent.putExtra("GAME_CODE", game.gameCode);
          intent.putExtra("GAME_LIST", game.listType);
          intent.putExtra("GAME_PRODUCTID", game.productId);
          // An existing download activity is reordered to the front. Request code 100 is matched in
          // onActivityResult.
          intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          startActivityForResult(intent, 100);
          // In landscape the hint is lifted by 22 scaled pixels, for example 44 at scale 2.
          if (!IGP.isPortrait)
          {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)hintLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, (int)(IGP.scale * 22.0F));
            hintLayout.setLayoutParams(layoutParams);
          }
          int listCode = game.listType == 0 ? 234551 : 234552;
          int modeCode = IGP.isAlternateStore ? 234550 : 234549;
          IGP.trackEvent(51909, modeCode, IGP.trackingPage, game.gameCode, listCode, game.position + 1, 216526, 216527);
        }
      }
    }
  }

  /**
   * Reloads the game from the intent if it is still null. The buy label reads as the get-game text
   * for type-0 or available games, and otherwise as the buy text with any price on a second line.
   * The hint follows gameType, and the condition text shows legal or price lines for uninstalled
   * type-1 games.
   */
  public final void updateTexts()
  {
    String buyText = "<font color=\"#0E69FF\">" + IGP.getIGPString(IGP.TEXT_BUY_GAME) + "</font>";
    if (game == null)
    {
      int index = getIntent().getExtras().getInt("GAME_INDEX");
      gameIndex = index;
      if (index >= 0)
      {
        if (IGP.gameList != null && index < IGP.gameList.size())
          game = IGP.gameList.get(gameIndex);
      }
    }
    String priceText = null;
    // Parsed as (game != null && type == 0) || IsGameAvailable(game), so IsGameAvailable can
    // receive null.
    if (game != null && game.type == 0 || IGPUtils.IsGameAvailable(game))
    {
      buyText = "<font color=\"#0E69FF\">" + IGP.getIGPString(IGP.TEXT_GET_GAME) + "</font>";
    }
    else
    {
      String buyPriceText;
      if (game != null)
        buyPriceText = SMS.getPriceTextIGP(game.pageCode, game.gameCode, IGP.priceTextFormats[IGP.languageIndex]);
      else
        buyPriceText = null;
      if (buyPriceText != null && !buyPriceText.equals(""))
      {
        // Parentheses are turned into spaces, then the result is trimmed and upper-cased; for
        // example, "(0.99 eur)" becomes "0.99 EUR".
        String price = buyPriceText.replace('(', ' ').replace(')', ' ').trim().toUpperCase();
        if (IGP.IsLanguage("AR"))
          buyText = buyText + "<br>" + "\u200f(" + price + ")";
        else
          buyText = buyText + "<br><small>(" + price + ")</small>";
      }
    }
    buyButton.setText(Html.fromHtml(buyText));
    buyButton.setOnTouchListener(touchListener);
    if (hintText != null)
    {
      String hint;
      if (gameType == 1)
      {
        if (IGPUtils.IsGameInstalled(game))
        {
          hint = IGP.getIGPString(IGP.TEXT_BUY_HINT);
        }
        else
        {
          if (IGP.showPrices && game != null)
            hint = SMS.getPriceIGP(game.pageCode, game.gameCode);
          else
            hint = "";
          // When prices are off, or no price comes back, the generic buy hint is used; a price
          // text, if any, is still appended below it.
          if (hint == null || hint.equals(""))
            hint = IGP.getIGPString(IGP.TEXT_BUY_HINT);
          if (game != null)
            priceText = SMS.getPriceTextIGP(game.pageCode, game.gameCode, IGP.priceTextFormats[IGP.languageIndex]);
          if (priceText != null && !priceText.equals(""))
          {
            String price = priceText.replace('(', ' ').replace(')', ' ').trim().toUpperCase();
            if (IGP.IsLanguage("AR"))
              hint = hint + "<br>" + "\u200f(" + price + ")";
            else
              hint = hint + "<br>(" + price + ")";
          }
        }
      }
      else
      {
        hint = IGP.getIGPString(IGP.TEXT_HINT);
      }
      // A null hint leaves the previous text in place.
      if (hint != null)
        hintText.setText(Html.fromHtml(hint));
    }
    if (conditionText != null)
    {
      // Cleared first so a game that no longer qualifies ends up with an empty, hidden condition.
      conditionText.setText("");
      if (game != null && game.type == 1 && !IGPUtils.IsGameInstalled(game))
      {
        String legalText;
        if (IGP.showPrices)
          legalText = SMS.getLegalTouchIGP(game.pageCode, game.gameCode);
        else
          legalText = SMS.getPriceIGP(game.pageCode, game.gameCode);
        if (legalText != null)
        {
          // Each '|' becomes an HTML line break; for example, "a|b" renders as two lines.
          if (legalText.indexOf("|") != -1)
            legalText = legalText.replace("|", "<br>");
          conditionText.setText(Html.fromHtml(legalText));
        }
      }
      // Text that is only whitespace hides the view. Otherwise the closeButton width is used as
      // padding on both sides, which is 0 before the first layout pass, and closeButton must be
      // non-null here.
      if (conditionText.getText().toString().trim().equals(""))
      {
        conditionText.setVisibility(View.GONE);
      }
      else
      {
        conditionText.setVisibility(View.VISIBLE);
        conditionText.setPadding(closeButton.getWidth(), 0, closeButton.getWidth(), 0);
        conditionText.invalidate();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request 100 is the download activity. Result 101 opens IGPDownloadFreemium.downloadUrl in a
    // viewer, and 102 tracks the failure and shows a retry dialog. Other codes only reach super,
    // which runs on every path.
    if (requestCode == 100)
    {
      if (resultCode == 101)
      {
        try
        {
          // Blocks the calling thread for 100 ms before the viewer intent is sent; an interrupt
          // just skips the rest of the pause.
          Thread.sleep(100L);
        }
        catch (InterruptedException e)
        {
        }
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(IGPDownloadFreemium.downloadUrl));
        try
        {
          viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(viewIntent);
        }
        catch (Exception e)
        {
          // One retry with an identical intent; if that also throws, the exception propagates.
          Intent retryIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(IGPDownloadFreemium.downloadUrl));
          retryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(retryIntent);
        }
      }
      else if (resultCode == 102)
      {
        int listCode = game.listType == 0 ? 234551 : 234552;
        int modeCode = IGP.isAlternateStore ? 234550 : 234549;
        IGP.trackEvent(51909, modeCode, IGP.trackingPage, game.gameCode, listCode, game.position + 1, 216527, 241279);
        String message = IGP.getIGPString(IGP.TEXT_DOWNLOAD_FAILED) + "<br />" + IGP.getIGPString(IGP.TEXT_DOWNLOAD_FAILED_DETAIL);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.wdigp_time_out_popup);
        TextView messageView = (TextView)dialog.findViewById(R.id.txt_time_out);
        ((TextView)dialog.findViewById(R.id.txt_title_time_out)).setVisibility(View.GONE);
        // The combined failure message is capitalised in the same way as the installed notice.
        messageView.setText(Html.fromHtml(message.substring(0, 1).toUpperCase() + message.substring(1)));
        Button settingsButton = (Button)dialog.findViewById(R.id.dialogButtonSettings);
        Button okButton = (Button)dialog.findViewById(R.id.dialogButtonOK);
        settingsButton.setOnClickListener(new BuyDialogSettingsListener(this, dialog));
        okButton.setOnClickListener(new BuyDialogOkListener(this, dialog));
        dialog.setOnKeyListener(new SettingsDialogKeyListener(this, dialog));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        settingsButton.setText(IGP.getIGPString(IGP.TEXT_SETTINGS));
        okButton.setText(IGP.getIGPString(IGP.TEXT_OK));
        dialog.show();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onResume()
  {
    // The orientation is reapplied on every resume. When the app is exiting or force-stopped the
    // screen finishes; otherwise immersive mode is restored and a pending install is attempted.
    int orientation = IGP.isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    try
    {
      setRequestedOrientation(orientation);
    }
    catch (Exception e)
    {
    }
    super.onResume();
    if (!IGP.isExiting && !IGPUtils.IsForceStop())
    {
      LowProfileListener.ActivateImmersiveMode(this);
      installPendingGame();
      return;
    }
    finish();
  }

  /**
   * Installs the game kept pending behind the install-permission screen, in the statics or where
   * onSaveInstanceState stored it, once the app may install packages; until then it stays pending.
   */
  public void installPendingGame()
  {
    // Uses the preferences of UtilsWrapper.getActivity() rather than this activity, the same store
    // onSaveInstanceState writes, so a pending install survives this screen being recreated.
    SharedPreferences prefs = UtilsWrapper.getActivity().getPreferences(MODE_PRIVATE);
    // Preferences are read only when the statics hold nothing pending, so a live pending install
    // is never overwritten by saved values.
    if (!needInstallGame && prefs.getBoolean("isNeedInstallGame", false))
    {
      needInstallGame = true;
      newApkPath = prefs.getString("newAPKPath", "");
      apkName = prefs.getString("apkName", "");
    }
    // When install permission is still missing, both the statics and the saved values stay as they
    // are, and the next resume tries again.
    if (!needInstallGame || !getPackageManager().canRequestPackageInstalls())
      return;
    // The file path is newApkPath + "/" + apkName; for example, "/d" and "g.apk" give "/d/g.apk".
    IGPDownloadFreemium.installApk(this, new File(newApkPath + "/" + apkName));
    needInstallGame = false;
    newApkPath = "";
    apkName = "";
    // The saved keys are removed synchronously so a later resume cannot install the same APK
    // twice.
    prefs.edit().remove("isNeedInstallGame").remove("newAPKPath").remove("apkName").commit();
  }

  /**
   * isClosing is set before the new activity starts, so pending clicks and focus updates are
   * dropped. The flags bring the IGPNew screen forward instead of stacking a new one.
   */
  public void close()
  {
    if (trailerStarted)
      finish();
    isClosing = true;
    finish();
    // Returns to the IGPNew screen; the flags reuse the IGPNew screen already in the task instead
    // of stacking a new copy.
    Intent intent = new Intent(this, IGPNew.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // Back is consumed on both down and up, and close runs only on up, so one press closes once.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    {
      if (event.getAction() == KeyEvent.ACTION_UP)
        close();
      return true;
    }
    // Every key other than Back goes through normal dispatch.
    return super.dispatchKeyEvent(event);
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    // Configuration changes are passed to super only, so initLayout does not rerun on rotation.
    super.onConfigurationChanged(configuration);
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // instance points at the most recently created screen until that screen is destroyed.
    instance = this;
    isHandlingClick = false;
    if (!IGP.isExiting && !IGPUtils.IsForceStop() && IGP.gameList != null)
    {
      initLayout();
      // Read after initLayout; the trailer then starts at the first focus gain rather than here.
      playTrailer = getIntent().getExtras().getBoolean("PLAY_TRAILER", false);
      return;
    }
    finish();
    // Marked as closing so the focus handler skips all refresh work while the screen finishes.
    isClosing = true;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (instance == this)
      instance = null;
  }

  @Override
  public void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Same gate as onCreate, but the PLAY_TRAILER extra is not read again.
    if (!IGP.isExiting && !IGPUtils.IsForceStop() && IGP.gameList != null)
    {
      initLayout();
      return;
    }
    finish();
    isClosing = true;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // An ordinary pause keeps the screen; it finishes only when the app is exiting or
    // force-stopped.
    if (!IGP.isExiting && !IGPUtils.IsForceStop())
      return;
    finish();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    // The pending-install statics are moved into preferences and then cleared, and
    // installPendingGame reads them back on the next resume.
    SharedPreferences.Editor editor = UtilsWrapper.getActivity().getPreferences(MODE_PRIVATE).edit();
    editor.putBoolean("isNeedInstallGame", needInstallGame);
    editor.putString("newAPKPath", newApkPath);
    editor.putString("apkName", apkName);
    editor.commit();
    needInstallGame = false;
    newApkPath = "";
    apkName = "";
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    // Runs only on focus gain and only while the screen is not exiting, closing or finishing; it
    // refreshes the texts, caps the condition width and rechecks Wi-Fi for play.
    if (!IGP.isExiting && !isClosing && !isFinishing())
    {
      if (!hasFocus)
        return;
      updateTexts();
      if (conditionText != null && !conditionText.getText().equals(""))
      {
        int measuredWidth = conditionText.getMeasuredWidth();
        // Example: layout width 800 and skip width 120 cap the condition at 680, and a 700-wide
        // measurement is narrowed to that.
        float maxWidth = screenshotLayoutParams.width - skipButton.getWidth();
        if (measuredWidth > maxWidth)
          conditionText.setWidth((int)maxWidth);
        conditionText.invalidate();
      }
      if (conditionText.getText().equals(""))
        conditionText.setVisibility(View.GONE);
      mainLayout.invalidate();
      if (playButton != null)
      {
        if (IGPUtils.IsWifiAlive(instance))
          playButton.setVisibility(View.VISIBLE);
        else
          playButton.setVisibility(View.GONE);
      }
      // The trailer is launched once. Skip is disabled and the hint made unclickable so no buy can
      // start while the video opens, and trailerStarted makes the next initLayout or close finish
      // this screen.
      if (playTrailer)
      {
        playTrailer = false;
        trailerStarted = true;
        skipButton.setEnabled(false);
        hintLayout.setClickable(false);
        Intent intent = new Intent(instance, IGPVideo.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("GAME_INDEX", gameIndex);
        intent.putExtra("GAME_TYPE", gameType);
        instance.startActivity(intent);
      }
      // Immersive mode is reapplied after each refresh, since dialogs and the video screen can
      // take focus away.
      LowProfileListener.ActivateImmersiveMode(this);
    }
  }
}
