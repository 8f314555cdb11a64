package igp.freemium;

import android.graphics.Bitmap;

/**
 * Un juego del catálogo IGP: sus códigos, tipo (1: compra por SMS), lista, posición, tráiler y lo que
 * muestra la lista (nombre, descripción e icono en el idioma elegido).
 */
public class GameItem {
    public String gameCode = "";
    public String productId = "";
    public String pageCode = "";
    public int type;
    public int listType;
    public int position;
    public String trailerUrl = "";
    public String downloadMessage = "";
    public String name = "";
    public String description = "";
    public Bitmap icon;
}
