/*
 * Holds a service object with the integer priority that ServiceLocator uses to choose among
 * services registered for the same type, with value equality over both fields.
 */
package app.core;

public final class ServiceInfo {

    private final int priority;

    private final Object service;

    public final int getPriority() {
        return this.priority;
    }

    public final Object getService() {
        return this.service;
    }

    /**
     * A null service is rejected here, which lets hashCode call service.hashCode() without a null
     * check.
     */
    public ServiceInfo(int priority, Object service) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(service, "service");
        this.priority = priority;
        this.service = service;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ServiceInfo)) {
            return false;
        } else {
            ServiceInfo that = (ServiceInfo)other;
            if (this.priority != that.priority) {
                return false;
            } else {
                return kotlin.jvm.internal.Intrinsics.areEqual(this.service, that.service);
            }
        }
    }

    /**
     * Combines the fields as priority * 31 + service hash; priority 2 with a service hash of 5
     * gives 67, and int overflow simply wraps around.
     */
    public int hashCode() {
        int result = this.priority;
        result = result * 31 + this.service.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ServiceInfo(priority=" + priority + ", service=" + service + ")";
    }
}
