package app.update.ui;

/**
 * Text sizes shared by the update dialogs.
 */
public class DialogStyle {
	/** Title size in sp; zero keeps the size from the layout. */
	public static float titleTextSize = 0.0F;
}
