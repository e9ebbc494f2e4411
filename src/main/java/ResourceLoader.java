public final class ResourceLoader {

    /**
     * Type 6 ids with zero bits 16 to 23 are composite: two parts found through the string offset
     * table are merged, or the first is returned if the second is missing.
     */
    public static byte[] loadResource(int id) {
        // Composite ids (type 6, no bank bits) are built from two referenced resources
        if ((id & 0x1f000000) == 0x6000000) {
            // The low 15 bits index stringOffsets; the second part is read at index + 2.
            final int index = id & 0x7fff;
            if ((id & 0x00ff0000) == 0) {
                final int offset_lo = Strings.indirectIds[index];
                final int offset_hi = Strings.indirectIds[index + 2];
                final byte[] lo_data = loadResource(offset_lo);
                final byte[] hi_data = Strings.loadBytes(offset_hi);
                return (hi_data == null) ? lo_data : BlockSwap.mergeBlock(lo_data, hi_data);
            }
        }
        // Otherwise load the resource directly
        return Strings.loadBytes(id);
    }
}
