package app.layoutspec;

/**
 * Represents a layout spec.
 */
public interface LayoutSpec {

    /**
     * Implementations are stateless singletons chosen by SpecFactory.selectSpec.
     */
    int getHeight();

    int getWidth();
}
