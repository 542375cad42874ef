/*
 * Supplies the TaskKey for an implementing object.
 */
package taskrunner;

public interface KeyProvider {

    TaskKey getKey();
}
