/*
 * The two layouts that ActivationLayoutResolver can pick for ActivationFragment.
 */
package activation;

public enum ActivationLayoutType {
  Accessibility,
  Default,
}
