/*
 * Models a tip choice as three kinds. Percent carries a list of integer amounts, stored as passed
 * in, while Extra and Total are each a single shared instance. Subclasses reach the private
 * constructor through the marker constructor.
 */
package gratuity;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Gratuity {

	private Gratuity() {
	}

	public Gratuity(DefaultConstructorMarker marker) {
		this();
	}

	public static final class Percent
			extends Gratuity {
		private final List<Integer> amounts;

		public Percent(List<Integer> amounts) {
			this.amounts = amounts;
		}

		public final List<Integer> getAmounts() {
			return amounts;
		}

		/**
		 * The string names only the kind and leaves out the amounts.
		 */
		public String toString() {
			return "Percent";
		}
	}


	public static final class Extra
			extends Gratuity {
		public static final Extra instance;

		private Extra() {
		}

		public String toString() {
			return "Extra";
		}

		static {
			instance = new Extra();
		}
	}


	public static final class Total
			extends Gratuity {
		public static final Total instance;

		private Total() {
		}

		public String toString() {
			return "Total";
		}

		static {
			instance = new Total();
		}
	}
}
