package kotlin.jvm.internal.markers

/**
 * Kotlin type-system marker interface, for mutable maps.
 * See [KMappedMarker] for details.
 */
public interface KMutableMap : KMappedMarker {

    /** Kotlin type-system marker interface, for a mutable entry in map. (See [KMappedMarker].) */
    public interface Entry : KMappedMarker
}
