/*
 * Holds fixed integer ids grouped into arrays, plus int constants that give positions within those
 * arrays, so that a caller can name a slot of a given array instead of writing a bare number. All
 * members are static and final, and the class keeps no state apart from the array contents. An
 * index constant only means something against the array named in its own prefix, because the same
 * id can sit at different positions in different arrays. The index constants are compile-time
 * constants. The arrays are ordinary array objects: their references can't be reassigned, but
 * their elements can be written, and any such write is seen by every user.
 */
package app.resources;

/**
 * Styleable attribute id arrays and the indices into them. An array is named after the hex id of its
 * first attribute (and of its second one where that alone is ambiguous) and its length; an index
 * constant is named after its array and the position it holds in it.
 */
public abstract class ResourceIds {
    /**
     * Index constants for many arrays are interleaved with no grouping, so search by name prefix
     * to find every index of one array. In each constant shown, the value equals the number after
     * INDEX_ and is below the length written in the array's name. As constant variables these
     * values are copied into the classes that use them at compile time, so changing one takes
     * effect there only after those classes are recompiled. Position 24 of STYLEABLE_01010034_40
     * holds 2130968760.
     */
    public static final int STYLEABLE_01010034_40_INDEX_24 = 24;
    /**
     * Selects the last of the five ids in STYLEABLE_7F04013F_5, which is 2130969333. That array's
     * first id, 2130968895, is at position 0 there, at position 8 in STYLEABLE_010101B7_20 and at
     * position 3 in STYLEABLE_010100D4_8. This is why an index constant is valid only with the
     * array named in its own prefix.
     */
    public static final int STYLEABLE_7F04013F_5_INDEX_4 = 4;
    /**
     * Position 8 of STYLEABLE_010101B7_20 holds 2130968895. Positions 0 to 3 of this array hold
     * the same four ids as positions 0 to 3 of STYLEABLE_010101B7_10, so indices 0 to 3 read the
     * same id from either array. From index 4 on they differ: 16843237 here, 2130969021 there.
     */
    public static final int STYLEABLE_010101B7_20_INDEX_8 = 8;
    /**
     * Position 1 of STYLEABLE_01010034_0101057F_3 holds 16844159, which is 0x0101057F, the second
     * id in the array's name. That array equals STYLEABLE_0101057F_2 with 16842804 put in front,
     * so each of its indices is one more than the index of the same id in the two-element array:
     * 16844159 is at 1 here and at 0 there.
     */
    public static final int STYLEABLE_01010034_0101057F_3_INDEX_1 = 1;
    /**
     * Position 5 of STYLEABLE_0101011F_8 holds 2130968656. Constants for all eight positions, 0 to
     * 7, of this array are defined, spread through the list.
     */
    public static final int STYLEABLE_0101011F_8_INDEX_5 = 5;
    /**
     * Position 51 of STYLEABLE_0101000E_62 holds 2130969279, the last of the run 2130969277 to
     * 2130969279 at positions 49 to 51.
     */
    public static final int STYLEABLE_0101000E_62_INDEX_51 = 51;
    public static final int STYLEABLE_01010034_40_INDEX_25 = 25;
    public static final int STYLEABLE_010101B7_20_INDEX_9 = 9;
    public static final int STYLEABLE_01010034_0101057F_3_INDEX_2 = 2;
    public static final int STYLEABLE_0101011F_8_INDEX_6 = 6;
    /**
     * Position 0 of STYLEABLE_0101000E_62 holds 16842766, which is 0x0101000E.
     * STYLEABLE_0101000E_17 and STYLEABLE_0101000E_6 start with the same id, so only the length in
     * the name tells the three arrays apart. Index 0 reads 16842766 from any of them, but at index
     * 1 they hold 16842906, 2130968655 and 16842960.
     */
    public static final int STYLEABLE_0101000E_62_INDEX_0 = 0;
    /**
     * Position 54 of STYLEABLE_0101000E_62 holds 2130969351. Positions 52 and 53 hold 2130969319
     * and 2130969322, the run 2130969351 to 2130969355 fills positions 54 to 58, and 2130969373 to
     * 2130969375 fill 59 to 61.
     */
    public static final int STYLEABLE_0101000E_62_INDEX_54 = 54;
    public static final int STYLEABLE_01010034_40_INDEX_26 = 26;
    /**
     * STYLEABLE_7F040058_2 and STYLEABLE_7F040058_1 both start with 2130968664, so index 0 reads
     * that id from either. Index 1 is valid only for the two-element array and throws
     * ArrayIndexOutOfBoundsException on the one-element one.
     */
    public static final int STYLEABLE_7F040058_2_INDEX_0 = 0;
    public static final int STYLEABLE_010101B7_20_INDEX_10 = 10;
    public static final int STYLEABLE_0101011F_8_INDEX_7 = 7;
    public static final int STYLEABLE_0101000E_62_INDEX_1 = 1;
    public static final int STYLEABLE_0101000E_62_INDEX_55 = 55;
    /**
     * Constants exist for every position 0 to 6 of STYLEABLE_7F040047_7. Position 0 holds
     * 2130968647, which is 0x7F040047 as the array name states, and position 6 holds 2130969513.
     */
    public static final int STYLEABLE_7F040047_7_INDEX_0 = 0;
    public static final int STYLEABLE_01010034_40_INDEX_27 = 27;
    public static final int STYLEABLE_7F040058_2_INDEX_1 = 1;
    public static final int STYLEABLE_010101B7_20_INDEX_11 = 11;
    public static final int STYLEABLE_0101000E_62_INDEX_2 = 2;
    public static final int STYLEABLE_0101000E_62_INDEX_56 = 56;
    public static final int STYLEABLE_7F040047_7_INDEX_1 = 1;
    public static final int STYLEABLE_01010034_40_INDEX_28 = 28;
    public static final int STYLEABLE_010101B7_20_INDEX_12 = 12;
    public static final int STYLEABLE_0101000E_62_INDEX_3 = 3;
    public static final int STYLEABLE_0101000E_62_INDEX_57 = 57;
    public static final int STYLEABLE_7F040047_7_INDEX_2 = 2;
    public static final int STYLEABLE_01010034_40_INDEX_29 = 29;
    /**
     * Position 0 of STYLEABLE_0101000E_17 holds 16842766. Constants for this array are defined for
     * positions 0 to 12, 15 and 16, and position 16 holds its last id, 2130969508.
     */
    public static final int STYLEABLE_0101000E_17_INDEX_0 = 0;
    public static final int STYLEABLE_010101B7_20_INDEX_13 = 13;
    public static final int STYLEABLE_0101000E_62_INDEX_4 = 4;
    public static final int STYLEABLE_0101000E_62_INDEX_58 = 58;
    public static final int STYLEABLE_7F040047_7_INDEX_3 = 3;
    public static final int STYLEABLE_01010034_40_INDEX_30 = 30;
    public static final int STYLEABLE_0101000E_17_INDEX_1 = 1;
    public static final int STYLEABLE_010101B7_20_INDEX_14 = 14;
    public static final int STYLEABLE_0101000E_62_INDEX_5 = 5;
    public static final int STYLEABLE_0101000E_62_INDEX_59 = 59;
    public static final int STYLEABLE_7F040047_7_INDEX_4 = 4;
    public static final int STYLEABLE_01010034_40_INDEX_31 = 31;
    public static final int STYLEABLE_0101000E_17_INDEX_2 = 2;
    public static final int STYLEABLE_010101B7_20_INDEX_15 = 15;
    public static final int STYLEABLE_0101000E_62_INDEX_6 = 6;
    public static final int STYLEABLE_0101000E_62_INDEX_60 = 60;
    public static final int STYLEABLE_7F040047_7_INDEX_5 = 5;
    public static final int STYLEABLE_01010034_40_INDEX_32 = 32;
    public static final int STYLEABLE_0101000E_17_INDEX_3 = 3;
    /**
     * Position 18 of STYLEABLE_010101B7_20 holds 2130969365 and position 19 holds 2130969366.
     * These two ids also make up STYLEABLE_7F040315_2 at positions 0 and 1, and they sit at
     * positions 8 and 9 of STYLEABLE_010101E5_10.
     */
    public static final int STYLEABLE_010101B7_20_INDEX_18 = 18;
    public static final int STYLEABLE_0101000E_62_INDEX_7 = 7;
    public static final int STYLEABLE_0101000E_62_INDEX_61 = 61;
    public static final int STYLEABLE_7F040047_7_INDEX_6 = 6;
    public static final int STYLEABLE_01010034_40_INDEX_33 = 33;
    public static final int STYLEABLE_0101000E_17_INDEX_4 = 4;
    public static final int STYLEABLE_010101B7_20_INDEX_19 = 19;
    /**
     * STYLEABLE_01010002_3 and STYLEABLE_01010002_23 share the first id 16842754 but differ at
     * index 1 (16842994 versus 16842766). These constants therefore belong only to the
     * three-element array.
     */
    public static final int STYLEABLE_01010002_3_INDEX_0 = 0;
    public static final int STYLEABLE_0101000E_62_INDEX_8 = 8;
    public static final int STYLEABLE_01010034_40_INDEX_34 = 34;
    public static final int STYLEABLE_0101000E_17_INDEX_5 = 5;
    public static final int STYLEABLE_01010002_3_INDEX_1 = 1;
    public static final int STYLEABLE_0101000E_62_INDEX_9 = 9;
    /**
     * Six arrays start with 16842804. Among them two have length 3 and two have length 7, so those
     * four also carry the hex id of their second element in the name. Position 0 of
     * STYLEABLE_01010034_7F04014B_3 holds 16842804, and position 1 holds 2130968907, which is
     * 0x7F04014B.
     */
    public static final int STYLEABLE_01010034_7F04014B_3_INDEX_0 = 0;
    public static final int STYLEABLE_01010034_40_INDEX_35 = 35;
    public static final int STYLEABLE_0101000E_17_INDEX_6 = 6;
    public static final int STYLEABLE_01010002_3_INDEX_2 = 2;
    public static final int STYLEABLE_0101000E_62_INDEX_10 = 10;
    public static final int STYLEABLE_01010034_7F04014B_3_INDEX_1 = 1;
    public static final int STYLEABLE_01010034_40_INDEX_37 = 37;
    public static final int STYLEABLE_0101000E_17_INDEX_7 = 7;
    /**
     * Position 1 of STYLEABLE_0101020D_9 holds 2130968848. Constants for this array cover
     * positions 1 to 8, ending with 2130969536 at position 8.
     */
    public static final int STYLEABLE_0101020D_9_INDEX_1 = 1;
    /**
     * STYLEABLE_7F04005F_1 has the single element 2130968671, so 0 is its only valid index.
     */
    public static final int STYLEABLE_7F04005F_1_INDEX_0 = 0;
    public static final int STYLEABLE_0101000E_62_INDEX_11 = 11;
    public static final int STYLEABLE_01010034_7F04014B_3_INDEX_2 = 2;
    /**
     * Position 0 of STYLEABLE_01010440_12 holds 16843840. Its position 10 holds 2130969319, which
     * STYLEABLE_7F0402E7_2 holds at position 0 and STYLEABLE_0101000E_62 at position 52, so the
     * same id gets a different index in each array.
     */
    public static final int STYLEABLE_01010440_12_INDEX_0 = 0;
    public static final int STYLEABLE_01010034_40_INDEX_38 = 38;
    public static final int STYLEABLE_0101000E_17_INDEX_8 = 8;
    public static final int STYLEABLE_0101020D_9_INDEX_2 = 2;
    /**
     * STYLEABLE_7F04032C_25 holds 2130969388 at position 0 and each following id up to 2130969409
     * at positions 1 to 21. In that range the index equals the id minus 2130969388; for example,
     * index 10 holds 2130969398.
     */
    public static final int STYLEABLE_7F04032C_25_INDEX_0 = 0;
    public static final int STYLEABLE_0101000E_62_INDEX_12 = 12;
    public static final int STYLEABLE_01010440_12_INDEX_1 = 1;
    public static final int STYLEABLE_01010034_40_INDEX_39 = 39;
    public static final int STYLEABLE_0101000E_17_INDEX_9 = 9;
    public static final int STYLEABLE_0101020D_9_INDEX_3 = 3;
    public static final int STYLEABLE_7F04032C_25_INDEX_1 = 1;
    public static final int STYLEABLE_0101000E_62_INDEX_13 = 13;
    public static final int STYLEABLE_01010440_12_INDEX_2 = 2;
    public static final int STYLEABLE_0101000E_17_INDEX_10 = 10;
    public static final int STYLEABLE_0101020D_9_INDEX_4 = 4;
    /**
     * STYLEABLE_7F0400F3_10 holds 2130968819 at position 0, and the ids 2130968819 to 2130968823
     * fill positions 0 to 4 in order.
     */
    public static final int STYLEABLE_7F0400F3_10_INDEX_0 = 0;
    public static final int STYLEABLE_7F04032C_25_INDEX_2 = 2;
    public static final int STYLEABLE_0101000E_62_INDEX_14 = 14;
    /**
     * Position 0 of STYLEABLE_01010034_010100D5_7 holds 16842804, and position 1 holds 16842965,
     * which is 0x010100D5. That second id tells this array apart from
     * STYLEABLE_01010034_0101016D_7, whose position 1 holds 16843117.
     */
    public static final int STYLEABLE_01010034_010100D5_7_INDEX_0 = 0;
    public static final int STYLEABLE_01010440_12_INDEX_3 = 3;
    /**
     * STYLEABLE_7F040099_7 holds 2130968729 at position 0. Its position 4 holds 2130969318, which
     * STYLEABLE_7F040098_3 holds at position 1.
     */
    public static final int STYLEABLE_7F040099_7_INDEX_0 = 0;
    public static final int STYLEABLE_0101000E_17_INDEX_11 = 11;
    public static final int STYLEABLE_0101020D_9_INDEX_5 = 5;
    public static final int STYLEABLE_7F0400F3_10_INDEX_1 = 1;
    public static final int STYLEABLE_7F04032C_25_INDEX_3 = 3;
    public static final int STYLEABLE_0101000E_62_INDEX_15 = 15;
    public static final int STYLEABLE_01010034_010100D5_7_INDEX_1 = 1;
    public static final int STYLEABLE_01010440_12_INDEX_4 = 4;
    public static final int STYLEABLE_7F040099_7_INDEX_1 = 1;
    public static final int STYLEABLE_0101000E_17_INDEX_12 = 12;
    public static final int STYLEABLE_0101020D_9_INDEX_6 = 6;
    public static final int STYLEABLE_7F0400F3_10_INDEX_2 = 2;
    public static final int STYLEABLE_7F04032C_25_INDEX_4 = 4;
    public static final int STYLEABLE_0101000E_62_INDEX_16 = 16;
    public static final int STYLEABLE_01010034_010100D5_7_INDEX_2 = 2;
    public static final int STYLEABLE_01010440_12_INDEX_5 = 5;
    public static final int STYLEABLE_7F040099_7_INDEX_2 = 2;
    public static final int STYLEABLE_0101000E_17_INDEX_15 = 15;
    public static final int STYLEABLE_0101020D_9_INDEX_7 = 7;
    public static final int STYLEABLE_7F0400F3_10_INDEX_3 = 3;
    public static final int STYLEABLE_7F04032C_25_INDEX_5 = 5;
    public static final int STYLEABLE_0101000E_62_INDEX_17 = 17;
    public static final int STYLEABLE_01010034_010100D5_7_INDEX_3 = 3;
    public static final int STYLEABLE_01010440_12_INDEX_6 = 6;
    public static final int STYLEABLE_7F040099_7_INDEX_3 = 3;
    public static final int STYLEABLE_0101000E_17_INDEX_16 = 16;
    public static final int STYLEABLE_0101020D_9_INDEX_8 = 8;
    public static final int STYLEABLE_7F0400F3_10_INDEX_4 = 4;
    public static final int STYLEABLE_7F04032C_25_INDEX_6 = 6;
    public static final int STYLEABLE_0101000E_62_INDEX_18 = 18;
    public static final int STYLEABLE_01010034_010100D5_7_INDEX_4 = 4;
    public static final int STYLEABLE_01010440_12_INDEX_7 = 7;
    public static final int STYLEABLE_7F040099_7_INDEX_4 = 4;
    /**
     * Position 5 of STYLEABLE_7F0400F3_10 holds 2130968825, because 2130968824 is not in the
     * array. From index 5 to 9 the index is one less than the id minus 2130968819: 2130968829
     * gives 10 minus 1, which is position 9.
     */
    public static final int STYLEABLE_7F0400F3_10_INDEX_5 = 5;
    public static final int STYLEABLE_7F04032C_25_INDEX_7 = 7;
    public static final int STYLEABLE_0101000E_62_INDEX_19 = 19;
    public static final int STYLEABLE_01010034_010100D5_7_INDEX_5 = 5;
    public static final int STYLEABLE_01010440_12_INDEX_8 = 8;
    public static final int STYLEABLE_7F040099_7_INDEX_5 = 5;
    /**
     * STYLEABLE_7F040058_1 has the one element 2130968664, so this 0 is its only valid index.
     */
    public static final int STYLEABLE_7F040058_1_INDEX_0 = 0;
    /**
     * Position 0 of STYLEABLE_010101B7_10 holds 16843191. Constants for all ten positions 0 to 9
     * are defined, and the last one reads 2130969043.
     */
    public static final int STYLEABLE_010101B7_10_INDEX_0 = 0;
    public static final int STYLEABLE_7F0400F3_10_INDEX_6 = 6;
    public static final int STYLEABLE_7F04032C_25_INDEX_8 = 8;
    public static final int STYLEABLE_0101000E_62_INDEX_20 = 20;
    public static final int STYLEABLE_01010034_010100D5_7_INDEX_6 = 6;
    public static final int STYLEABLE_01010440_12_INDEX_9 = 9;
    public static final int STYLEABLE_7F040099_7_INDEX_6 = 6;
    public static final int STYLEABLE_010101B7_10_INDEX_1 = 1;
    public static final int STYLEABLE_7F0400F3_10_INDEX_7 = 7;
    public static final int STYLEABLE_7F04032C_25_INDEX_9 = 9;
    public static final int STYLEABLE_0101000E_62_INDEX_21 = 21;
    public static final int STYLEABLE_01010440_12_INDEX_10 = 10;
    /**
     * STYLEABLE_7F0401CD_2 holds 2130969037 at position 0 and 2130969141 at position 1.
     */
    public static final int STYLEABLE_7F0401CD_2_INDEX_0 = 0;
    public static final int STYLEABLE_010101B7_10_INDEX_2 = 2;
    public static final int STYLEABLE_7F0400F3_10_INDEX_8 = 8;
    public static final int STYLEABLE_7F04032C_25_INDEX_10 = 10;
    public static final int STYLEABLE_0101000E_62_INDEX_22 = 22;
    /**
     * Constants cover all sixteen positions of STYLEABLE_7F0400C1_16. Position 0 holds 2130968769,
     * and positions 3 to 9 hold the consecutive ids 2130968921 to 2130968927.
     */
    public static final int STYLEABLE_7F0400C1_16_INDEX_0 = 0;
    public static final int STYLEABLE_7F0401CD_2_INDEX_1 = 1;
    public static final int STYLEABLE_010101B7_10_INDEX_3 = 3;
    public static final int STYLEABLE_7F0400F3_10_INDEX_9 = 9;
    public static final int STYLEABLE_7F04032C_25_INDEX_11 = 11;
    public static final int STYLEABLE_0101000E_62_INDEX_23 = 23;
    public static final int STYLEABLE_7F0400C1_16_INDEX_1 = 1;
    public static final int STYLEABLE_010101B7_10_INDEX_4 = 4;
    public static final int STYLEABLE_7F04032C_25_INDEX_12 = 12;
    public static final int STYLEABLE_0101000E_62_INDEX_24 = 24;
    /**
     * Position 3 of STYLEABLE_0101013F_13 holds 2130968715. STYLEABLE_0101013F_1 starts with the
     * same id 16843071 but has only one element, so index 3 throws ArrayIndexOutOfBoundsException
     * there.
     */
    public static final int STYLEABLE_0101013F_13_INDEX_3 = 3;
    public static final int STYLEABLE_7F0400C1_16_INDEX_2 = 2;
    public static final int STYLEABLE_010101B7_10_INDEX_5 = 5;
    public static final int STYLEABLE_7F04032C_25_INDEX_13 = 13;
    public static final int STYLEABLE_0101000E_62_INDEX_25 = 25;
    public static final int STYLEABLE_7F0400C1_16_INDEX_3 = 3;
    public static final int STYLEABLE_010101B7_10_INDEX_6 = 6;
    /**
     * STYLEABLE_01010024_18 holds 16842788 at position 0. Constants cover positions 0 to 17, and
     * positions 14 to 17 hold the run 2130969486 to 2130969489.
     */
    public static final int STYLEABLE_01010024_18_INDEX_0 = 0;
    public static final int STYLEABLE_7F04032C_25_INDEX_14 = 14;
    public static final int STYLEABLE_0101000E_62_INDEX_26 = 26;
    public static final int STYLEABLE_01010034_40_INDEX_0 = 0;
    public static final int STYLEABLE_7F0400C1_16_INDEX_4 = 4;
    /**
     * STYLEABLE_01010109_3 holds 16843017, 16843264 and 2130968975 at positions 0, 1 and 2.
     */
    public static final int STYLEABLE_01010109_3_INDEX_0 = 0;
    public static final int STYLEABLE_010101B7_10_INDEX_7 = 7;
    public static final int STYLEABLE_01010024_18_INDEX_1 = 1;
    public static final int STYLEABLE_7F04032C_25_INDEX_15 = 15;
    public static final int STYLEABLE_0101000E_62_INDEX_27 = 27;
    public static final int STYLEABLE_01010034_40_INDEX_1 = 1;
    public static final int STYLEABLE_7F0400C1_16_INDEX_5 = 5;
    public static final int STYLEABLE_01010109_3_INDEX_1 = 1;
    public static final int STYLEABLE_010101B7_10_INDEX_8 = 8;
    public static final int STYLEABLE_01010024_18_INDEX_2 = 2;
    public static final int STYLEABLE_7F04032C_25_INDEX_16 = 16;
    public static final int STYLEABLE_0101000E_62_INDEX_28 = 28;
    public static final int STYLEABLE_01010034_40_INDEX_2 = 2;
    public static final int STYLEABLE_7F0400C1_16_INDEX_6 = 6;
    public static final int STYLEABLE_01010109_3_INDEX_2 = 2;
    public static final int STYLEABLE_010101B7_10_INDEX_9 = 9;
    public static final int STYLEABLE_01010024_18_INDEX_3 = 3;
    public static final int STYLEABLE_7F04032C_25_INDEX_17 = 17;
    public static final int STYLEABLE_0101000E_62_INDEX_29 = 29;
    public static final int STYLEABLE_01010034_40_INDEX_3 = 3;
    public static final int STYLEABLE_7F0400C1_16_INDEX_7 = 7;
    public static final int STYLEABLE_01010024_18_INDEX_4 = 4;
    public static final int STYLEABLE_7F04032C_25_INDEX_18 = 18;
    public static final int STYLEABLE_0101000E_62_INDEX_30 = 30;
    public static final int STYLEABLE_01010034_40_INDEX_4 = 4;
    public static final int STYLEABLE_7F0400C1_16_INDEX_8 = 8;
    /**
     * STYLEABLE_010101E5_10 holds 16843237 at position 0. Constants for this array are defined for
     * positions 0 to 4, 8 and 9.
     */
    public static final int STYLEABLE_010101E5_10_INDEX_0 = 0;
    public static final int STYLEABLE_01010024_18_INDEX_5 = 5;
    public static final int STYLEABLE_7F04032C_25_INDEX_19 = 19;
    public static final int STYLEABLE_0101000E_62_INDEX_31 = 31;
    public static final int STYLEABLE_01010034_40_INDEX_5 = 5;
    public static final int STYLEABLE_7F0400C1_16_INDEX_9 = 9;
    public static final int STYLEABLE_010101E5_10_INDEX_1 = 1;
    public static final int STYLEABLE_01010024_18_INDEX_6 = 6;
    public static final int STYLEABLE_7F04032C_25_INDEX_20 = 20;
    public static final int STYLEABLE_0101000E_62_INDEX_32 = 32;
    public static final int STYLEABLE_01010034_40_INDEX_6 = 6;
    public static final int STYLEABLE_7F0400C1_16_INDEX_10 = 10;
    public static final int STYLEABLE_010101E5_10_INDEX_2 = 2;
    public static final int STYLEABLE_01010024_18_INDEX_7 = 7;
    public static final int STYLEABLE_7F04032C_25_INDEX_21 = 21;
    public static final int STYLEABLE_0101000E_62_INDEX_33 = 33;
    public static final int STYLEABLE_01010034_40_INDEX_7 = 7;
    public static final int STYLEABLE_7F0400C1_16_INDEX_11 = 11;
    public static final int STYLEABLE_010101E5_10_INDEX_3 = 3;
    public static final int STYLEABLE_01010024_18_INDEX_8 = 8;
    /**
     * Position 22 of STYLEABLE_7F04032C_25 holds 2130969411, because 2130969410 is not in the
     * array. From here to index 24 the index is one less than the id minus 2130969388: 2130969413
     * gives 25 minus 1, which is 24.
     */
    public static final int STYLEABLE_7F04032C_25_INDEX_22 = 22;
    public static final int STYLEABLE_0101000E_62_INDEX_34 = 34;
    public static final int STYLEABLE_01010034_40_INDEX_8 = 8;
    public static final int STYLEABLE_7F0400C1_16_INDEX_12 = 12;
    public static final int STYLEABLE_010101E5_10_INDEX_4 = 4;
    public static final int STYLEABLE_01010024_18_INDEX_9 = 9;
    public static final int STYLEABLE_7F04032C_25_INDEX_23 = 23;
    public static final int STYLEABLE_0101000E_62_INDEX_35 = 35;
    /**
     * Three arrays start with 16842964 and differ only in length: 8, 21 and 3. These constants
     * index STYLEABLE_010100D4_8, whose position 0 holds 16842964 and position 3 holds 2130968895.
     */
    public static final int STYLEABLE_010100D4_8_INDEX_0 = 0;
    public static final int STYLEABLE_01010034_40_INDEX_9 = 9;
    public static final int STYLEABLE_7F0400C1_16_INDEX_13 = 13;
    public static final int STYLEABLE_010101E5_10_INDEX_8 = 8;
    public static final int STYLEABLE_01010024_18_INDEX_10 = 10;
    public static final int STYLEABLE_7F04032C_25_INDEX_24 = 24;
    public static final int STYLEABLE_0101000E_62_INDEX_36 = 36;
    public static final int STYLEABLE_010100D4_8_INDEX_1 = 1;
    public static final int STYLEABLE_01010034_40_INDEX_10 = 10;
    public static final int STYLEABLE_7F0400C1_16_INDEX_14 = 14;
    /**
     * STYLEABLE_7F040048_4 holds the consecutive ids 2130968648 to 2130968651, so each of its
     * indices 0 to 3 equals the id minus 2130968648.
     */
    public static final int STYLEABLE_7F040048_4_INDEX_0 = 0;
    public static final int STYLEABLE_010101E5_10_INDEX_9 = 9;
    public static final int STYLEABLE_01010024_18_INDEX_11 = 11;
    public static final int STYLEABLE_0101000E_62_INDEX_37 = 37;
    public static final int STYLEABLE_010100D4_8_INDEX_2 = 2;
    public static final int STYLEABLE_01010034_40_INDEX_11 = 11;
    public static final int STYLEABLE_7F0400C1_16_INDEX_15 = 15;
    public static final int STYLEABLE_7F040048_4_INDEX_1 = 1;
    public static final int STYLEABLE_01010024_18_INDEX_12 = 12;
    /**
     * Position 0 of STYLEABLE_01010095_16 holds 16842901. Its last four ids, 2130968964,
     * 2130968973, 2130969418 and 2130969445 at positions 12 to 15, are also the last four of
     * STYLEABLE_01010034_22, where they sit at positions 16, 17, 20 and 21.
     */
    public static final int STYLEABLE_01010095_16_INDEX_0 = 0;
    public static final int STYLEABLE_0101000E_62_INDEX_38 = 38;
    public static final int STYLEABLE_010100D4_8_INDEX_3 = 3;
    public static final int STYLEABLE_01010034_40_INDEX_12 = 12;
    public static final int STYLEABLE_7F040048_4_INDEX_2 = 2;
    /**
     * STYLEABLE_7F040081_2 holds 2130968705 at 0 and 2130969510 at 1. 2130969510 is also the only
     * element of STYLEABLE_7F0403A6_1 and of STYLEABLE_7F0403A6_1_ALT.
     */
    public static final int STYLEABLE_7F040081_2_INDEX_0 = 0;
    public static final int STYLEABLE_01010024_18_INDEX_13 = 13;
    public static final int STYLEABLE_01010095_16_INDEX_1 = 1;
    public static final int STYLEABLE_0101000E_62_INDEX_39 = 39;
    public static final int STYLEABLE_010100D4_8_INDEX_4 = 4;
    public static final int STYLEABLE_01010034_40_INDEX_13 = 13;
    public static final int STYLEABLE_7F0401E8_2_INDEX_0 = 0;
    public static final int STYLEABLE_7F040048_4_INDEX_3 = 3;
    public static final int STYLEABLE_7F040081_2_INDEX_1 = 1;
    public static final int STYLEABLE_01010024_18_INDEX_14 = 14;
    public static final int STYLEABLE_01010095_16_INDEX_2 = 2;
    public static final int STYLEABLE_0101000E_62_INDEX_40 = 40;
    public static final int STYLEABLE_010100D4_8_INDEX_5 = 5;
    public static final int STYLEABLE_01010034_40_INDEX_14 = 14;
    public static final int STYLEABLE_7F0401E8_2_INDEX_1 = 1;
    public static final int STYLEABLE_01010024_18_INDEX_15 = 15;
    public static final int STYLEABLE_01010095_16_INDEX_3 = 3;
    public static final int STYLEABLE_0101000E_62_INDEX_41 = 41;
    public static final int STYLEABLE_010100D4_8_INDEX_6 = 6;
    public static final int STYLEABLE_01010034_40_INDEX_15 = 15;
    /**
     * STYLEABLE_7F0403A6_1 and STYLEABLE_7F0403A6_1_ALT have equal contents, so index 0 reads
     * 2130969510 from either, although the two are separate array objects.
     */
    public static final int STYLEABLE_7F0403A6_1_INDEX_0 = 0;
    public static final int STYLEABLE_01010024_18_INDEX_16 = 16;
    public static final int STYLEABLE_01010095_16_INDEX_4 = 4;
    public static final int STYLEABLE_0101000E_62_INDEX_42 = 42;
    public static final int STYLEABLE_010100D4_8_INDEX_7 = 7;
    public static final int STYLEABLE_01010034_40_INDEX_16 = 16;
    public static final int STYLEABLE_010101B7_20_INDEX_0 = 0;
    public static final int STYLEABLE_01010024_18_INDEX_17 = 17;
    public static final int STYLEABLE_01010095_16_INDEX_5 = 5;
    public static final int STYLEABLE_0101000E_62_INDEX_43 = 43;
    public static final int STYLEABLE_01010034_40_INDEX_17 = 17;
    public static final int STYLEABLE_010101B7_20_INDEX_1 = 1;
    /**
     * STYLEABLE_7F0402E7_2 holds just 2130969319 and 2130969322. These two ids follow each other
     * in several larger arrays here, for example at positions 35 and 36 of STYLEABLE_01010034_40
     * and at 13 and 14 of STYLEABLE_0101000E_17.
     */
    public static final int STYLEABLE_7F0402E7_2_INDEX_0 = 0;
    public static final int STYLEABLE_01010095_16_INDEX_6 = 6;
    public static final int STYLEABLE_0101000E_62_INDEX_44 = 44;
    public static final int STYLEABLE_01010034_40_INDEX_18 = 18;
    public static final int STYLEABLE_010101B7_20_INDEX_2 = 2;
    public static final int STYLEABLE_7F0402E7_2_INDEX_1 = 1;
    public static final int STYLEABLE_01010095_16_INDEX_7 = 7;
    public static final int STYLEABLE_0101000E_62_INDEX_45 = 45;
    /**
     * STYLEABLE_7F04022F_2 holds 2130969135 at position 0 and 2130969136 at position 1.
     */
    public static final int STYLEABLE_7F04022F_2_INDEX_0 = 0;
    public static final int STYLEABLE_01010034_40_INDEX_19 = 19;
    public static final int STYLEABLE_010101B7_20_INDEX_3 = 3;
    public static final int STYLEABLE_0101011F_8_INDEX_0 = 0;
    public static final int STYLEABLE_01010095_16_INDEX_8 = 8;
    public static final int STYLEABLE_0101000E_62_INDEX_46 = 46;
    public static final int STYLEABLE_7F04022F_2_INDEX_1 = 1;
    public static final int STYLEABLE_01010034_40_INDEX_20 = 20;
    public static final int STYLEABLE_010101B7_20_INDEX_4 = 4;
    /**
     * STYLEABLE_0101057F_2 holds 16844159 at 0 and 2130969140 at 1. The same two ids sit one place
     * later in STYLEABLE_01010034_0101057F_3.
     */
    public static final int STYLEABLE_0101057F_2_INDEX_0 = 0;
    public static final int STYLEABLE_0101011F_8_INDEX_1 = 1;
    public static final int STYLEABLE_01010095_16_INDEX_9 = 9;
    public static final int STYLEABLE_0101000E_62_INDEX_47 = 47;
    public static final int STYLEABLE_01010034_40_INDEX_21 = 21;
    public static final int STYLEABLE_7F04013F_5_INDEX_1 = 1;
    public static final int STYLEABLE_010101B7_20_INDEX_5 = 5;
    public static final int STYLEABLE_0101057F_2_INDEX_1 = 1;
    public static final int STYLEABLE_0101011F_8_INDEX_2 = 2;
    public static final int STYLEABLE_01010095_16_INDEX_10 = 10;
    public static final int STYLEABLE_0101000E_62_INDEX_48 = 48;
    public static final int STYLEABLE_01010034_40_INDEX_22 = 22;
    public static final int STYLEABLE_7F04013F_5_INDEX_2 = 2;
    public static final int STYLEABLE_010101B7_20_INDEX_6 = 6;
    public static final int STYLEABLE_0101011F_8_INDEX_3 = 3;
    /**
     * Constants for STYLEABLE_01010095_16 are defined for positions 0 to 10, 12 and 14. Position
     * 12 reads 2130968964 and position 14 reads 2130969418.
     */
    public static final int STYLEABLE_01010095_16_INDEX_12 = 12;
    public static final int STYLEABLE_0101000E_62_INDEX_49 = 49;
    public static final int STYLEABLE_01010034_40_INDEX_23 = 23;
    public static final int STYLEABLE_7F04013F_5_INDEX_3 = 3;
    public static final int STYLEABLE_010101B7_20_INDEX_7 = 7;
    public static final int STYLEABLE_01010034_0101057F_3_INDEX_0 = 0;
    public static final int STYLEABLE_0101011F_8_INDEX_4 = 4;
    public static final int STYLEABLE_01010095_16_INDEX_14 = 14;
    public static final int STYLEABLE_0101000E_62_INDEX_50 = 50;
    /**
     * Shows the naming scheme: the first element 2130968646 is 0x7F040046 in hex, and the array
     * has 29 elements. STYLEABLE_7F040046_6 starts with the same id and is told apart by its
     * length alone.
     */
    public static final int[] STYLEABLE_7F040046_29 = {2130968646, 2130968653, 2130968654, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968845, 2130968869, 2130968870, 2130968895, 2130968983, 2130968989, 2130968995, 2130968996, 2130968999, 2130969012, 2130969028, 2130969158, 2130969214, 2130969265, 2130969283, 2130969284, 2130969369, 2130969372, 2130969464, 2130969474};
    public static final int[] STYLEABLE_010100B3_1 = {16842931};
    public static final int[] STYLEABLE_0101013F_1 = {16843071};
    /**
     * Zero-length array, so a loop over it runs no times, and any index, 0 included, throws
     * ArrayIndexOutOfBoundsException. No index constant here is named after it.
     */
    public static final int[] STYLEABLE_EMPTY = new int[0];
    /**
     * Shares 2130968646, 2130968653, 2130968983, 2130969372 and 2130969474 with
     * STYLEABLE_7F040046_29, but at different positions. For example, 2130968983 is at 3 here and
     * at 13 there.
     */
    public static final int[] STYLEABLE_7F040046_6 = {2130968646, 2130968653, 2130968766, 2130968983, 2130969372, 2130969474};
    public static final int[] STYLEABLE_7F040157_2 = {2130968919, 2130969013};
    /**
     * The first element 16842994 is 0x010100F2, as the name gives.
     */
    public static final int[] STYLEABLE_010100F2_8 = {16842994, 2130968700, 2130968701, 2130969146, 2130969147, 2130969211, 2130969332, 2130969334};
    public static final int[] STYLEABLE_0101011C_6 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Ends with 16843161, which is the first element of STYLEABLE_01010199_4 and the only element
     * of STYLEABLE_01010199_1.
     */
    public static final int[] STYLEABLE_010100D0_2 = {16842960, 16843161};
    public static final int[] STYLEABLE_01010199_4 = {16843161, 16843849, 16843850, 16843851};
    public static final int[] STYLEABLE_010100D4_8 = {16842964, 16843919, 16844096, 2130968895, 2130968920, 2130969138, 2130969139, 2130969363};
    public static final int[] STYLEABLE_7F04030D_4 = {2130969357, 2130969358, 2130969360, 2130969361};
    public static final int[] STYLEABLE_7F04022F_2 = {2130969135, 2130969136};
    public static final int[] STYLEABLE_01010119_4 = {16843033, 2130969348, 2130969462, 2130969463};
    public static final int[] STYLEABLE_01010142_4 = {16843074, 2130969459, 2130969460, 2130969461};
    public static final int[] STYLEABLE_01010034_0101016D_7 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] STYLEABLE_01010034_22 = {16842804, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130968877, 2130968878, 2130968879, 2130968880, 2130968882, 2130968883, 2130968884, 2130968885, 2130968898, 2130968942, 2130968964, 2130968973, 2130969051, 2130969140, 2130969418, 2130969445};
    public static final int[] STYLEABLE_01010057_127 = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968612, 2130968617, 2130968618, 2130968619, 2130968620, 2130968639, 2130968676, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968703, 2130968704, 2130968727, 2130968734, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968785, 2130968786, 2130968793, 2130968817, 2130968860, 2130968865, 2130968866, 2130968871, 2130968873, 2130968887, 2130968888, 2130968891, 2130968892, 2130968894, 2130968995, 2130969011, 2130969142, 2130969143, 2130969144, 2130969145, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969238, 2130969239, 2130969240, 2130969264, 2130969266, 2130969288, 2130969290, 2130969291, 2130969292, 2130969311, 2130969314, 2130969316, 2130969317, 2130969345, 2130969346, 2130969384, 2130969429, 2130969431, 2130969432, 2130969433, 2130969435, 2130969436, 2130969437, 2130969438, 2130969441, 2130969442, 2130969476, 2130969477, 2130969478, 2130969479, 2130969514, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533};
    public static final int[] STYLEABLE_7F040047_7 = {2130968647, 2130968657, 2130968659, 2130968997, 2130969185, 2130969218, 2130969513};
    public static final int[] STYLEABLE_7F04004F_11 = {2130968655, 2130968895, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968990, 2130969232, 2130969234, 2130969235};
    /**
     * STYLEABLE_7F04004F_11 and this array agree at positions 0 and 1 (2130968655, 2130968895) and
     * differ from position 2 on, so only the length in the name separates them.
     */
    public static final int[] STYLEABLE_7F04004F_12 = {2130968655, 2130968895, 2130969020, 2130969023, 2130969025, 2130969026, 2130969029, 2130969041, 2130969042, 2130969043, 2130969050, 2130969191};
    public static final int[] STYLEABLE_01010440_12 = {16843840, 2130968655, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968672, 2130968673, 2130968674, 2130969319, 2130969322};
    public static final int[] STYLEABLE_7F040031_1 = {2130968625};
    public static final int[] STYLEABLE_0101013F_13 = {16843071, 16843072, 2130968714, 2130968715, 2130968716, 2130968718, 2130968719, 2130968720, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814};
    /**
     * The ids in this array ascend, so an id's index is the count of smaller ids in it: 2130968760
     * has 24 smaller ones and sits at position 24. Inserting an id in the middle would move every
     * later position and leave the index constants after it pointing at other ids.
     */
    public static final int[] STYLEABLE_01010034_40 = {16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968730, 2130968731, 2130968733, 2130968735, 2130968736, 2130968737, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968750, 2130968751, 2130968752, 2130968754, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968909, 2130968988, 2130969000, 2130969005, 2130969299, 2130969319, 2130969322, 2130969328, 2130969443, 2130969446};
    public static final int[] STYLEABLE_7F040099_7 = {2130968729, 2130968746, 2130968747, 2130968748, 2130969318, 2130969335, 2130969337};
    public static final int[] STYLEABLE_7F0400C1_16 = {2130968769, 2130968770, 2130968815, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130969306, 2130969308, 2130969364, 2130969464, 2130969465, 2130969475};
    public static final int[] STYLEABLE_7F0401E8_2 = {2130969064, 2130969065};
    public static final int[] STYLEABLE_010101A5_5 = {16843173, 16843551, 16844359, 2130968626, 2130969047};
    public static final int[] STYLEABLE_01010107_4 = {16843015, 2130968698, 2130968705, 2130968706};
    public static final int[] STYLEABLE_7F0401D6_2 = {2130969046, 2130969362};
    public static final int[] STYLEABLE_010100B3_7 = {16842931, 2130969060, 2130969061, 2130969063, 2130969111, 2130969122, 2130969123};
    public static final int[] STYLEABLE_7F04003C_8 = {2130968636, 2130968637, 2130968660, 2130968771, 2130968881, 2130968978, 2130969344, 2130969449};
    public static final int[] STYLEABLE_7F04013F_5 = {2130968895, 2130968928, 2130968988, 2130969328, 2130969333};
    public static final int[] STYLEABLE_7F040058_2 = {2130968664, 2130968665};
    public static final int[] STYLEABLE_0101000E_17 = {16842766, 2130968655, 2130968656, 2130968675, 2130968895, 2130968909, 2130968935, 2130968936, 2130968988, 2130968998, 2130969187, 2130969281, 2130969299, 2130969319, 2130969322, 2130969328, 2130969508};
    public static final int[] STYLEABLE_7F040058_1 = {2130968664};
    public static final int[] STYLEABLE_7F0401CD_2 = {2130969037, 2130969141};
    public static final int[] STYLEABLE_7F040185_7 = {2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971};
    public static final int[] STYLEABLE_01010532_10 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968963, 2130968972, 2130968973, 2130968974, 2130969498};
    public static final int[] STYLEABLE_01010109_3 = {16843017, 16843264, 2130968975};
    public static final int[] STYLEABLE_0101019D_12 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] STYLEABLE_010101A5_2 = {16843173, 16844052};
    public static final int[] STYLEABLE_7F040290_3 = {2130969232, 2130969234, 2130969235};
    public static final int[] STYLEABLE_010100AF_9 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968870, 2130968872, 2130969190, 2130969327};
    public static final int[] STYLEABLE_010100B3_4 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] STYLEABLE_010102AC_2 = {16843436, 16843437};
    public static final int[] STYLEABLE_7F040048_4 = {2130968648, 2130968649, 2130968650, 2130968651};
    public static final int[] STYLEABLE_7F04024A_5 = {2130969162, 2130969163, 2130969164, 2130969165, 2130969166};
    public static final int[] STYLEABLE_010101B7_20 = {16843191, 16843192, 16843193, 16843194, 16843237, 2130968655, 2130968656, 2130968824, 2130968895, 2130968999, 2130969001, 2130969002, 2130969003, 2130969006, 2130969007, 2130969299, 2130969319, 2130969322, 2130969365, 2130969366};
    public static final int[] STYLEABLE_7F040098_3 = {2130968728, 2130969318, 2130969337};
    public static final int[] STYLEABLE_0101020D_9 = {16843277, 2130968848, 2130968849, 2130968850, 2130968851, 2130969289, 2130969534, 2130969535, 2130969536};
    public static final int[] STYLEABLE_010101B7_10 = {16843191, 16843192, 16843193, 16843194, 2130969021, 2130969030, 2130969031, 2130969038, 2130969039, 2130969043};
    public static final int[] STYLEABLE_010101E5_10 = {16843237, 2130968717, 2130968730, 2130968732, 2130969299, 2130969319, 2130969322, 2130969359, 2130969365, 2130969366};
    public static final int[] STYLEABLE_7F040081_2 = {2130968705, 2130969510};
    public static final int[] STYLEABLE_7F0403A6_1 = {2130969510};
    public static final int[] STYLEABLE_7F0402E7_2 = {2130969319, 2130969322};
    public static final int[] STYLEABLE_0101057F_2 = {16844159, 2130969140};
    /**
     * Equals STYLEABLE_0101057F_2 with 16842804 put in front, which is why three constants index
     * it and why its positions run one higher than in the two-element array.
     */
    public static final int[] STYLEABLE_01010034_0101057F_3 = {16842804, 16844159, 2130969140};
    public static final int[] STYLEABLE_0101000E_6 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] STYLEABLE_01010002_23 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968628, 2130968803, 2130969006, 2130969007, 2130969219, 2130969326, 2130969481};
    public static final int[] STYLEABLE_010100AE_9 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969280, 2130969367};
    public static final int[] STYLEABLE_010100D4_21 = {16842964, 16842973, 16843039, 2130968895, 2130968982, 2130969020, 2130969022, 2130969024, 2130969025, 2130969026, 2130969027, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969040, 2130969043, 2130969191};
    public static final int[] STYLEABLE_01010176_3 = {16843126, 16843465, 2130969229};
    public static final int[] STYLEABLE_7F04030C_1 = {2130969356};
    public static final int[] STYLEABLE_7F04028F_2 = {2130969231, 2130969237};
    public static final int[] STYLEABLE_010100C4_12 = {16842948, 16842987, 16842993, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130969059, 2130969298, 2130969343, 2130969349};
    public static final int[] STYLEABLE_7F0401B8_1 = {2130969016};
    public static final int[] STYLEABLE_7F04005F_1 = {2130968671};
    public static final int[] STYLEABLE_010100DA_17 = {16842970, 16843039, 16843296, 16843364, 2130968759, 2130968796, 2130968853, 2130968979, 2130969008, 2130969056, 2130969285, 2130969286, 2130969309, 2130969310, 2130969368, 2130969376, 2130969516};
    public static final int[] STYLEABLE_7F0400F3_10 = {2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829};
    public static final int[] STYLEABLE_7F040315_2 = {2130969365, 2130969366};
    public static final int[] STYLEABLE_01010024_18 = {16842788, 16843078, 16843486, 16843487, 2130968980, 2130968981, 2130969048, 2130969049, 2130969450, 2130969451, 2130969452, 2130969456, 2130969457, 2130969458, 2130969486, 2130969487, 2130969488, 2130969489};
    public static final int[] STYLEABLE_7F0402FC_3 = {2130969340, 2130969341, 2130969342};
    public static final int[] STYLEABLE_0101011F_8 = {16843039, 2130968610, 2130968632, 2130968652, 2130968655, 2130968656, 2130968895, 2130969183};
    public static final int[] STYLEABLE_010100B2_5 = {16842930, 16843126, 16843131, 16843362, 2130969265};
    /**
     * Holds the same six ids as STYLEABLE_0101011C_6 but is a separate array object. An ==
     * comparison between the two is false, and writing one element leaves the other array
     * unchanged; the _ALT suffix keeps the two names apart.
     */
    public static final int[] STYLEABLE_0101011C_6_ALT = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] STYLEABLE_01010199_1 = {16843161};
    public static final int[] STYLEABLE_01010124_14 = {16843044, 16843045, 16843074, 2130969331, 2130969347, 2130969380, 2130969381, 2130969385, 2130969453, 2130969454, 2130969455, 2130969485, 2130969490, 2130969491};
    public static final int[] STYLEABLE_7F0403A6_1_ALT = {2130969510};
    public static final int[] STYLEABLE_01010002_3 = {16842754, 16842994, 16843087};
    public static final int[] STYLEABLE_7F04032C_25 = {2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969411, 2130969412, 2130969413};
    public static final int[] STYLEABLE_01010095_16 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968964, 2130968973, 2130969418, 2130969445};
    /**
     * The element count matches the 62 in its name, so the highest index constant, 61, reads
     * 2130969375. 2130969319 and 2130969322 sit at positions 52 and 53.
     */
    public static final int[] STYLEABLE_0101000E_62 = {16842766, 16842906, 16843088, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968984, 2130968985, 2130968986, 2130968987, 2130968991, 2130968992, 2130968993, 2130968994, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969259, 2130969260, 2130969261, 2130969277, 2130969278, 2130969279, 2130969319, 2130969322, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969373, 2130969374, 2130969375};
    public static final int[] STYLEABLE_01010034_7F04014B_3 = {16842804, 2130968907, 2130968908};
    public static final int[] STYLEABLE_010100AF_30 = {16842927, 16843072, 2130968699, 2130968767, 2130968768, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130969158, 2130969159, 2130969184, 2130969191, 2130969212, 2130969213, 2130969265, 2130969369, 2130969370, 2130969371, 2130969464, 2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473};
    /**
     * Ends with 2130968655 at position 6, the id that STYLEABLE_0101011F_8 holds at position 4 and
     * STYLEABLE_0101000E_17 holds at position 1.
     */
    public static final int[] STYLEABLE_01010034_010100D5_7 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968655};
    public static final int[] STYLEABLE_01010000_5 = {16842752, 16842970, 2130969233, 2130969236, 2130969447};
    /**
     * Holds 16842964, 2130968655 and 2130968656. It shares only its first id with
     * STYLEABLE_010100D4_8, so the 010100D4_8 index constants don't fit it past index 0.
     */
    public static final int[] STYLEABLE_010100D4_3 = {16842964, 2130968655, 2130968656};
    public static final int[] STYLEABLE_010100C4_1 = {16842948};
    /**
     * STYLEABLE_010100D0_3 and STYLEABLE_010100D0_2 share 16842960 at position 0 and differ after
     * it: 16842994 here, 16843161 there.
     */
    public static final int[] STYLEABLE_010100D0_3 = {16842960, 16842994, 16842995};
}
