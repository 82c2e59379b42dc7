/*
 * Declares a provider that yields a value from a supplied generic Source.
 */
package provider;

public interface ValueProvider {

	<T> T provide(Source<T> source);

	interface Source<T> {
		T get();
	}
}
