/*
 * Static helpers over Result, treating Success and Failure as its two cases: build a result,
 * combine two or three, read a value or error, transform either side, or run a side effect. Most
 * helpers test Success first and then Failure, and throw NoWhenBranchMatchedException for any
 * other subclass. onSuccess and onFailure instead just return the input. A helper that leaves a
 * side untouched returns the same source object cast to the new type rather than building a new
 * wrapper.
 */
package com.zalsavel.android.core.data.result;

import com.zalsavel.android.core.data.maybe.Just;
import com.zalsavel.android.core.data.maybe.Maybe;
import com.zalsavel.android.core.data.maybe.None;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.TuplesKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ResultKt {

    /**
     * Calls the block exactly once; its value becomes a Success, and any Throwable it throws,
     * including Errors, is caught and returned as a Failure, so nothing thrown by the block
     * escapes.
     */
    public static final  <T> Result<T, Throwable> runCatchingToResult( Function0<? extends T> block) {
        Result result;
        try {
            result = asSuccess((T)block.invoke());
        } catch (Throwable e) {
            result = asFailure(e);
        }
        return result;
    }

    // Collects the error of each input, or None where it succeeded
    public static final <T1, E1, T2, E2, R> Result<R, Pair<Maybe<E1>, Maybe<E2>>> zip( Result<? extends T1, ? extends E1> first,  Result<? extends T2, ? extends E2> second,  Function2<? super T1, ? super T2, ? extends R> transform) {
        Result result;
        // The transform runs only when both inputs succeed. Unlike flatMap, a failure on one side
        // does not hide the other side's error.
        if (first instanceof Success && second instanceof Success) {
            result = asSuccess(transform.invoke((T1)((Success)first).getValue(), (T2)((Success)second).getValue()));
        } else {
            Maybe firstError;
            Maybe secondError;
            if (first instanceof Success) {
                firstError = None.INSTANCE;
            } else {
                // Reached only when the input is neither Success nor Failure.
                if (!(first instanceof Failure)) {
                    throw new NoWhenBranchMatchedException();
                }

                firstError = (Maybe)(new Just(((Failure)first).getError()));
            }

            if (second instanceof Success) {
                secondError = None.INSTANCE;
            } else {
                if (!(second instanceof Failure)) {
                    throw new NoWhenBranchMatchedException();
                }

                secondError = (Maybe)(new Just(((Failure)second).getError()));
            }

            // Example: first is Failure("bad id") and second is Success(2); the result is
            // Failure(Pair(Just("bad id"), None)), and the transform is never called.
            result = asFailure(TuplesKt.to(firstError, secondError));
        }

        return result;
    }

    // Collects the error of each input, or None where it succeeded
    public static final <T1, E1, T2, E2, T3, E3, R> Result<R, Triple<Maybe<E1>, Maybe<E2>, Maybe<E3>>> zip( Result<? extends T1, ? extends E1> first,  Result<? extends T2, ? extends E2> second,  Result<? extends T3, ? extends E3> third,  Function3<? super T1, ? super T2, ? super T3, ? extends R> transform) {
        Result result;
        // Same rule as the two-input zip: all three must be Success before the transform is
        // invoked.
        if (first instanceof Success && second instanceof Success && third instanceof Success) {
            result = asSuccess(transform.invoke((T1)((Success)first).getValue(), (T2)((Success)second).getValue(), (T3)((Success)third).getValue()));
        } else {
            Maybe firstError;
            Maybe secondError;
            Maybe thirdError;
            if (first instanceof Success) {
                firstError = None.INSTANCE;
            } else {
                if (!(first instanceof Failure)) {
                    throw new NoWhenBranchMatchedException();
                }

                firstError = new Just(((Failure)first).getError());
            }

            if (second instanceof Success) {
                secondError = None.INSTANCE;
            } else {
                if (!(second instanceof Failure)) {
                    throw new NoWhenBranchMatchedException();
                }

                secondError = new Just(((Failure)second).getError());
            }

            if (third instanceof Success) {
                thirdError = None.INSTANCE;
            } else {
                if (!(third instanceof Failure)) {
                    throw new NoWhenBranchMatchedException();
                }

                thirdError = new Just(((Failure)third).getError());
            }

            // Example: inputs Success, Failure(e2), Failure(e3) give Failure(Triple(None,
            // Just(e2), Just(e3))).
            result = asFailure(new Triple(firstError, secondError, thirdError));
        }

        return result;
    }

    /**
     * Exactly one of the two functions is invoked, and its return value is passed back unchanged,
     * so both branches must produce the same type R.
     */
    public static final <T, E, R> R fold( Result<? extends T, ? extends E> source,  Function1<? super T, ? extends R> ifSuccess,  Function1<? super E, ? extends R> ifFailure) {
        if (source instanceof Success) {
            return ifSuccess.invoke((T)((Success)source).getValue());
        } else if (source instanceof Failure) {
            return ifFailure.invoke((E)((Failure)source).getError());
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Throws IllegalArgumentException on a Failure; use getOrNull or getOrDefault where failure is
     * expected.
     */
    public static final <T, E> T get( Result<? extends T, ? extends E> source) {
        if (source instanceof Success) {
            return (T)((Success)source).getValue();
        } else if (source instanceof Failure) {
            throw new IllegalArgumentException("'Failure' doesn't have a value");
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * A Success holding null also returns null, so the two cases cannot be told apart from the
     * return value alone.
     */
    public static final <T, E> T getOrNull( Result<? extends T, ? extends E> source) {
        Object value;
        if (source instanceof Success) {
            value = ((Success)source).getValue();
        } else {
            if (!(source instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            value = null;
        }

        return (T)value;
    }

    /**
     * The default is an ordinary argument, so it is computed by the caller even when the source is
     * a Success and the default goes unused.
     */
    public static final <T, E> T getOrDefault( Result<? extends T, ? extends E> source,  T defaultValue) {
        Object value;
        if (source instanceof Success) {
            value = ((Success)source).getValue();
        } else {
            if (!(source instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            value = defaultValue;
        }

        return (T)value;
    }

    /**
     * Mirror of get: throws IllegalArgumentException when called on a Success.
     */
    public static final <T, E> E getError( Result<? extends T, ? extends E> source) {
        if (source instanceof Success) {
            throw new IllegalArgumentException("'Success' doesn't have an error");
        } else if (source instanceof Failure) {
            return (E)((Failure)source).getError();
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns null for a Success, and also for a Failure whose error is null.
     */
    public static final <T, E> E getErrorOrNull( Result<? extends T, ? extends E> source) {
        Object error;
        if (source instanceof Success) {
            error = null;
        } else {
            if (!(source instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            error = ((Failure)source).getError();
        }

        return (E)error;
    }

    /**
     * Only a Success is rewrapped, in a new Success holding the transformed value. A Failure
     * passes through as the same object with its error untouched.
     */
    public static final <T1, T2, E> Result<T2, E> mapSuccess( Result<? extends T1, ? extends E> source,  Function1<? super T1, ? extends T2> transform) {
        Result result;
        if (source instanceof Success) {
            result = (Result)(new Success(transform.invoke((T1)((Success)source).getValue())));
        } else {
            if (!(source instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            result = (Result)source;
        }

        return result;
    }

    /**
     * The transform's own Result is returned as is, so a Failure from it replaces the success.
     * Chained calls stop transforming at the first Failure.
     */
    public static final <T1, T2, E> Result<T2, E> flatMapSuccess( Result<? extends T1, ? extends E> source,  Function1<? super T1, ? extends Result<? extends T2, ? extends E>> transform) {
        Result result;
        if (source instanceof Success) {
            result = (Result)transform.invoke((T1)((Success)source).getValue());
        } else {
            if (!(source instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            result = (Result)source;
        }

        return result;
    }

    /**
     * Mirror of mapSuccess: a Failure gets a new wrapper around the transformed error, and a
     * Success passes through as the same object.
     */
    public static final <T, E1, E2> Result<T, E2> mapFailure( Result<? extends T, ? extends E1> source,  Function1<? super E1, ? extends E2> transform) {
        Result result;
        if (source instanceof Success) {
            result = (Result)source;
        } else {
            if (!(source instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            result = (Result)(new Failure(transform.invoke((E1)((Failure)source).getError())));
        }

        return result;
    }

    /**
     * Lets handling of an error yield either a Success, which recovers, or a different Failure. A
     * Success input skips the transform.
     */
    public static final <T, E1, E2> Result<T, E2> flatMapFailure( Result<? extends T, ? extends E1> source,  Function1<? super E1, ? extends Result<? extends T, ? extends E2>> transform) {
        Result result;
        if (source instanceof Success) {
            result = (Result)source;
        } else {
            if (!(source instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            result = (Result)transform.invoke((E1)((Failure)source).getError());
        }

        return result;
    }

    /**
     * Always builds a new wrapper on the same side as the input; only the function for that side
     * is called.
     */
    public static final <T1, T2, E1, E2> Result<T2, E2> bimap( Result<? extends T1, ? extends E1> source,  Function1<? super T1, ? extends T2> successTransform,  Function1<? super E1, ? extends E2> failureTransform) {
        Result result;
        if (source instanceof Success) {
            result = (Result)(new Success(successTransform.invoke((T1)((Success)source).getValue())));
        } else {
            if (!(source instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            result = (Result)(new Failure(failureTransform.invoke((E1)((Failure)source).getError())));
        }

        return result;
    }

    /**
     * Runs the action for its side effect and returns the input object itself, so calls can be
     * chained. A Failure, or any other subclass, passes through silently.
     */
    public static final <T, E> Result<T, E> onSuccess( Result<? extends T, ? extends E> source,  Function1<? super T, Unit> action) {
        if (source instanceof Success) {
            action.invoke((T)((Success)source).getValue());
        }

        return (Result<T, E>)source;
    }

    /**
     * Counterpart of onSuccess: the action sees only a Failure's error, and the same source object
     * is returned.
     */
    public static final <T, E> Result<T, E> onFailure( Result<? extends T, ? extends E> source,  Function1<? super E, Unit> action) {
        if (source instanceof Failure) {
            action.invoke((E)((Failure)source).getError());
        }

        return (Result<T, E>)source;
    }

    /**
     * Turns every Failure into a Success built from its error, so a Success or Failure input never
     * comes out as a Failure. Example: Failure(timeout) with a transform returning a cached value
     * gives Success(cached).
     */
    public static final <T, E> Result<T, E> onErrorResume( Result<? extends T, ? extends E> source,  Function1<? super E, ? extends T> transform) {
        Result result;
        if (source instanceof Success) {
            result = (Result)source;
        } else {
            if (!(source instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            result = (Result)(new Success(transform.invoke((E)((Failure)source).getError())));
        }

        return result;
    }

    /**
     * Follows exactly the same steps as mapSuccess.
     */
    public static final <T1, T2, E> Result<T2, E> map( Result<? extends T1, ? extends E> source,  Function1<? super T1, ? extends T2> transform) {
        Result result;
        if (source instanceof Success) {
            result = (Result)(new Success(transform.invoke((T1)((Success)source).getValue())));
        } else {
            if (!(source instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            result = (Result)source;
        }

        return result;
    }

    /**
     * Follows exactly the same steps as flatMapSuccess: the first Failure short-circuits the
     * chain.
     */
    public static final <T1, T2, E> Result<T2, E> flatMap( Result<? extends T1, ? extends E> source,  Function1<? super T1, ? extends Result<? extends T2, ? extends E>> transform) {
        Result result;
        if (source instanceof Success) {
            result = (Result)transform.invoke((T1)((Success)source).getValue());
        } else {
            if (!(source instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            result = (Result)source;
        }

        return result;
    }

    /**
     * The unused error type E is inferred from the caller's context, and each call allocates a new
     * wrapper.
     */
    public static final <T, E> Success<T, E> asSuccess( T value) {
        return new Success<>(value);
    }

    /**
     * Like asSuccess, the unused success type T comes from context. runCatchingToResult and both
     * zip overloads use this to build their failures.
     */
    public static final <T, E> Failure<T, E> asFailure( E error) {
        return new Failure<>(error);
    }
}
