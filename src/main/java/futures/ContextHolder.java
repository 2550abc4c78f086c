package futures;

/**
 * Base of Futures. It declares nothing; Futures adds only static members.
 */
public abstract class ContextHolder {
}
