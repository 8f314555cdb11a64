package igp.callbacks;

/**
 * Interface de acción genérica.
 */
public interface Action {
    void execute();
}
