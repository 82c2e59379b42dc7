/*
 * Configuration for an activation screen; getLayoutRes is read as the string resource for the
 * header title.
 */
package activation;

public interface ActivationConfig extends SelectControlView.ViewResources {
  int getLayoutRes();
}
