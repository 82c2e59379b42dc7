/*
 * Value object that selects scan results by transport, an optional service UUID and an optional
 * address; a null UUID or address matches anything. DeviceFilterBuilder requires the transport and
 * lets the other two be set before build. equals and hashCode compare all three fields, so equal
 * filters hash alike.
 */
package app.bluetooth;

import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceFilter {

    private final UUID serviceUuid;

    private final String address;

    private final Transport transport;

    public final String getAddress() {
        return this.address;
    }

    public final UUID getServiceUuid() {
        return this.serviceUuid;
    }

    public final Transport getTransport() {
        return this.transport;
    }

    private DeviceFilter(Transport transport, UUID serviceUuid, String address) {
        this.transport = transport;
        this.serviceUuid = serviceUuid;
        this.address = address;
    }

    /**
     * Public route to the private constructor; the marker is ignored.
     */
    public DeviceFilter(Transport transport, UUID serviceUuid, String address, DefaultConstructorMarker marker) {
        this(transport, serviceUuid, address);
    }

    /**
     * Transport is not checked here. E.g. a filter with a UUID and a null address accepts any
     * result whose UUID list contains that UUID, while a filter with both needs both to match.
     */
    public final boolean matches(ScanResult2 scanResult) {
        if (this.serviceUuid != null) {
            if (!scanResult.getUuids().contains(this.serviceUuid)) {
                return false;
            }
        }

        if (this.address != null) {
            // areEqual is null-safe, so a result with a null address fails this check.
            return Intrinsics.areEqual(this.address, scanResult.getAddress());

        }
        return true;
    }

    @Override
    public boolean equals(Object other) {

        if (other == this) {
            return true;
        }


        if (other instanceof DeviceFilter) {


            return this.transport == ((DeviceFilter) other).transport &&
                    Intrinsics.areEqual(this.serviceUuid, ((DeviceFilter) other).serviceUuid) &&
                    Intrinsics.areEqual(this.address, ((DeviceFilter) other).address);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // transport must be non-null here or hashCode throws NullPointerException; a null UUID or
        // address contributes 0.
        int result = this.transport.hashCode();
        result = result * 31 + (this.serviceUuid != null ? this.serviceUuid.hashCode() : 0);
        return result * 31 + (this.address != null ? this.address.hashCode() : 0);
    }


    /**
     * Fields left unset stay null and so match anything in matches.
     */
    public static final class DeviceFilterBuilder {

        private UUID serviceUuid;

        private String address;

        private final Transport transport;

        public final DeviceFilterBuilder setAddress(String address) {
            this.address = address;
            return this;
        }

        /**
         * Each build returns a new filter, and later setter calls on the builder do not change
         * filters already built.
         */
        public final DeviceFilter build() {


            return new DeviceFilter(this.transport, this.serviceUuid, this.address);
        }

        public final DeviceFilterBuilder setServiceUuid(UUID serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public DeviceFilterBuilder(Transport transport) {
            this.transport = transport;
        }
    }
}
