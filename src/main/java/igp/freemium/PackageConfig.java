package igp.freemium;

/**
 * Configuración de nombres de paquete y IDs de juego.
 * <p>
 * Contiene arrays con nombres de paquete y sus correspondientes IDs de juego.
 * <ul>
 *   <li>packageNames: Nombres de paquete de los juegos.</li>
 *   <li>gameIds: IDs de juego.</li>
 * </ul>
 * </p>
 */
public class PackageConfig {
    public static String[] packageNames = {
            "com.solsatra.android.BAZA.GloftPDHM",
            "com.solsatra.android.GAND.GloftHA90",
            "com.solsatra.android.BAZA.GloftLBCR",
            "com.solsatra.android.GAND.GloftHA88"
    };
    public static String[] gameIds = {"1717", "1739", "1557"};
}
