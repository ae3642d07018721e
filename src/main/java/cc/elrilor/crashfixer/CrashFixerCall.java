/*
 * A throwing supplier of an optional result, written as a lambda.
 */
package cc.elrilor.crashfixer;

import java.util.Optional;

@FunctionalInterface
public interface CrashFixerCall<T> {
    Optional<T> call() throws Throwable;
}
