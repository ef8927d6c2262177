/*
 * Holds fixed tables of integer ids. Each table is an int array paired with named int constants,
 * and each constant gives the position of one id inside that array. A caller picks an array and
 * reads or matches results by position using the matching constant, so a constant means something
 * only against the array whose name prefixes it. No member runs logic or reads another; every one
 * is static and final and is set once when the class loads. Any edit to an array's contents has to
 * be matched by edits to the position constants that follow it.
 */
package app.resources2;

/**
 * The class has only static members, so there is no per-instance state. The constants with literal
 * values are compile-time constants, which Java copies into each class that uses them. A
 * renumbered constant therefore takes effect in a using class only once that class is recompiled,
 * while the arrays are read from here at run time.
 */
public final class ResourceIds {
    /**
     * Each constant named AttrSetN_V holds the index at which V sits in AttrSetN; here AttrSet1[3]
     * is 2130903459, so AttrSet1_2130903459 is 3. Every array in the class lists its ids in
     * ascending order, so inserting an id in the middle moves each later id up by one, and each
     * later constant must be raised to match. The final keyword fixes only the array reference:
     * the elements stay writable and are shared by every reader of the class.
     */
    public static final int[] AttrSet1 = new int[]{16842964, 16843919, 16844096, 2130903459, 2130903481, 2130903743, 2130903744, 2130904097};
    public static final int AttrSet1_16842964 = 0;
    public static final int AttrSet1_16843919 = 1;
    public static final int AttrSet1_16844096 = 2;
    public static final int AttrSet1_2130903459 = 3;
    public static final int AttrSet1_2130903481 = 4;
    public static final int AttrSet1_2130903743 = 5;
    public static final int AttrSet1_2130903744 = 6;
    public static final int AttrSet1_2130904097 = 7;
    /**
     * Declaring the array as int AttrSet2[] instead of int[] AttrSet2 gives the same type; both
     * forms appear in this class.
     */
    public static final int AttrSet2[] = new int[]{2130903738, 2130903739};
    public static final int AttrSet2_2130903738 = 0;
    public static final int AttrSet2_2130903739 = 1;
    /**
     * One id can sit at different positions in different arrays. For example, 2130903459 is at
     * index 3 of AttrSet1, 4 of AttrSet14, 9 of AttrSet21, 1 of AttrSet32 and 6 of AttrSet36, so a
     * position taken from one array cannot be used against another.
     */
    public static final int AttrSet3[] = new int[]{2130903121, 2130903132, 2130903134, 2130903579, 2130903808, 2130903928, 2130904284};
    public static final int AttrSet3_2130903121 = 0;
    public static final int AttrSet3_2130903132 = 1;
    public static final int AttrSet3_2130903134 = 2;
    public static final int AttrSet3_2130903579 = 3;
    public static final int AttrSet3_2130903808 = 4;
    public static final int AttrSet3_2130903928 = 5;
    public static final int AttrSet3_2130904284 = 6;
    /**
     * Position 0 here, holding 16843065, has no named constant, so the constants start at 1, and
     * their count (eight) is one less than the array length (nine).
     */
    public static final int AttrSet4[] = new int[]{16843065, 2130903569, 2130903614, 2130903852, 2130904054, 2130904056, 2130904231, 2130904234, 2130904236};
    public static final int AttrSet4_2130903569 = 1;
    public static final int AttrSet4_2130903614 = 2;
    public static final int AttrSet4_2130903852 = 3;
    public static final int AttrSet4_2130904054 = 4;
    public static final int AttrSet4_2130904056 = 5;
    public static final int AttrSet4_2130904231 = 6;
    public static final int AttrSet4_2130904234 = 7;
    public static final int AttrSet4_2130904236 = 8;
    /**
     * A one-element array: its only id is at position 0, so its single constant is 0.
     */
    public static final int AttrSet5[] = new int[]{2130903628};
    public static final int AttrSet5_2130903628 = 0;
    /**
     * This array has 18 entries but 17 constants, 0 through 16. The last entry, 2130904048 at
     * position 17, can be reached only by its number.
     */
    public static final int AttrSet6[] = new int[]{16843039, 16843840, 2130903130, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903165, 2130903166, 2130903167, 2130903558, 2130903939, 2130903941, 2130903942, 2130903945, 2130904045, 2130904048};
    public static final int AttrSet6_16843039 = 0;
    public static final int AttrSet6_16843840 = 1;
    public static final int AttrSet6_2130903130 = 2;
    public static final int AttrSet6_2130903159 = 3;
    public static final int AttrSet6_2130903160 = 4;
    public static final int AttrSet6_2130903161 = 5;
    public static final int AttrSet6_2130903162 = 6;
    public static final int AttrSet6_2130903163 = 7;
    public static final int AttrSet6_2130903165 = 8;
    public static final int AttrSet6_2130903166 = 9;
    public static final int AttrSet6_2130903167 = 10;
    public static final int AttrSet6_2130903558 = 11;
    public static final int AttrSet6_2130903939 = 12;
    public static final int AttrSet6_2130903941 = 13;
    public static final int AttrSet6_2130903942 = 14;
    public static final int AttrSet6_2130903945 = 15;
    public static final int AttrSet6_2130904045 = 16;
    /**
     * Thirteen ids with one named position: AttrSet7_2130903215 is 3 because 16843071, 16843072
     * and 2130903214 come before it. The other positions are reached only by number.
     */
    public static final int AttrSet7[] = new int[]{16843071, 16843072, 2130903214, 2130903215, 2130903216, 2130903220, 2130903221, 2130903224, 2130903347, 2130903348, 2130903350, 2130903351, 2130903353};
    public static final int AttrSet7_2130903215 = 3;
    /**
     * Forty-two entries at positions 0 to 41. Every position except 38 has a constant, so the
     * constant count is one less than the length.
     */
    public static final int AttrSet8[] = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903232, 2130903233, 2130903236, 2130903237, 2130903239, 2130903240, 2130903241, 2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903248, 2130903249, 2130903254, 2130903255, 2130903256, 2130903258, 2130903282, 2130903283, 2130903284, 2130903285, 2130903286, 2130903287, 2130903288, 2130903471, 2130903570, 2130903600, 2130903604, 2130903998, 2130904045, 2130904048, 2130904061, 2130904176, 2130904180};
    public static final int AttrSet8_16842804 = 0;
    public static final int AttrSet8_16842901 = 1;
    public static final int AttrSet8_16842904 = 2;
    public static final int AttrSet8_16842923 = 3;
    public static final int AttrSet8_16843039 = 4;
    public static final int AttrSet8_16843087 = 5;
    public static final int AttrSet8_16843237 = 6;
    public static final int AttrSet8_2130903232 = 7;
    public static final int AttrSet8_2130903233 = 8;
    public static final int AttrSet8_2130903236 = 9;
    public static final int AttrSet8_2130903237 = 10;
    public static final int AttrSet8_2130903239 = 11;
    public static final int AttrSet8_2130903240 = 12;
    public static final int AttrSet8_2130903241 = 13;
    public static final int AttrSet8_2130903243 = 14;
    public static final int AttrSet8_2130903244 = 15;
    public static final int AttrSet8_2130903245 = 16;
    public static final int AttrSet8_2130903246 = 17;
    public static final int AttrSet8_2130903247 = 18;
    public static final int AttrSet8_2130903248 = 19;
    public static final int AttrSet8_2130903249 = 20;
    public static final int AttrSet8_2130903254 = 21;
    public static final int AttrSet8_2130903255 = 22;
    public static final int AttrSet8_2130903256 = 23;
    public static final int AttrSet8_2130903258 = 24;
    public static final int AttrSet8_2130903282 = 25;
    public static final int AttrSet8_2130903283 = 26;
    public static final int AttrSet8_2130903284 = 27;
    public static final int AttrSet8_2130903285 = 28;
    public static final int AttrSet8_2130903286 = 29;
    public static final int AttrSet8_2130903287 = 30;
    public static final int AttrSet8_2130903288 = 31;
    public static final int AttrSet8_2130903471 = 32;
    public static final int AttrSet8_2130903570 = 33;
    public static final int AttrSet8_2130903600 = 34;
    public static final int AttrSet8_2130903604 = 35;
    public static final int AttrSet8_2130903998 = 36;
    public static final int AttrSet8_2130904045 = 37;
    /**
     * The value is 39, not 38, because position 38 holds 2130904048, which has no constant in this
     * array.
     */
    public static final int AttrSet8_2130904061 = 39;
    public static final int AttrSet8_2130904176 = 40;
    public static final int AttrSet8_2130904180 = 41;
    /**
     * The ids 2130904023 and 2130904069 also appear in AttrSet22, at positions 1 and 2 there
     * against 4 and 6 here.
     */
    public static final int AttrSet9[] = new int[]{2130903231, 2130903250, 2130903251, 2130903252, 2130904023, 2130904068, 2130904069};
    public static final int AttrSet9_2130903231 = 0;
    public static final int AttrSet9_2130903250 = 1;
    public static final int AttrSet9_2130903251 = 2;
    public static final int AttrSet9_2130903252 = 3;
    public static final int AttrSet9_2130904023 = 4;
    public static final int AttrSet9_2130904068 = 5;
    public static final int AttrSet9_2130904069 = 6;
    /**
     * Positions follow array order, not id arithmetic. Here 2130903617 is at 1 and 2130903618 at
     * 2, while 2130903616, the id between 2130903615 and 2130903617, sits in AttrSet18 instead.
     */
    public static final int AttrSet10[] = new int[]{2130903615, 2130903617, 2130903618};
    public static final int AttrSet10_2130903615 = 0;
    public static final int AttrSet10_2130903617 = 1;
    public static final int AttrSet10_2130903618 = 2;
    public static final int AttrSet11[] = new int[]{2130903278, 2130903281};
    public static final int AttrSet11_2130903278 = 0;
    public static final int AttrSet11_2130903281 = 1;
    /**
     * The id 2130903800 at position 1 here is the only entry of AttrSet33, where its constant is
     * 0.
     */
    public static final int AttrSet12[] = new int[]{2130903279, 2130903800, 2130904024};
    public static final int AttrSet12_2130903279 = 0;
    public static final int AttrSet12_2130903800 = 1;
    public static final int AttrSet12_2130904024 = 2;
    /**
     * AttrSet15 holds just 2130903157, the same id found at position 0 here. The two arrays are
     * separate objects, and their constants for it agree only because the id comes first in both.
     */
    public static final int AttrSet13[] = new int[]{2130903157, 2130903158};
    public static final int AttrSet13_2130903157 = 0;
    public static final int AttrSet13_2130903158 = 1;
    public static final int AttrSet14[] = new int[]{16842766, 2130903130, 2130903131, 2130903168, 2130903459, 2130903471, 2130903498, 2130903499, 2130903570, 2130903580, 2130903811, 2130903978, 2130903998, 2130904045, 2130904048, 2130904061, 2130904274};
    public static final int AttrSet14_16842766 = 0;
    public static final int AttrSet14_2130903130 = 1;
    public static final int AttrSet14_2130903131 = 2;
    public static final int AttrSet14_2130903168 = 3;
    public static final int AttrSet14_2130903459 = 4;
    public static final int AttrSet14_2130903471 = 5;
    public static final int AttrSet14_2130903498 = 6;
    public static final int AttrSet14_2130903499 = 7;
    public static final int AttrSet14_2130903570 = 8;
    public static final int AttrSet14_2130903580 = 9;
    public static final int AttrSet14_2130903811 = 10;
    public static final int AttrSet14_2130903978 = 11;
    public static final int AttrSet14_2130903998 = 12;
    /**
     * The value jumps from 12 to 15 because 2130904045 and 2130904048 fill positions 13 and 14
     * without constants.
     */
    public static final int AttrSet14_2130904061 = 15;
    public static final int AttrSet14_2130904274 = 16;
    public static final int AttrSet15[] = new int[]{2130903157};
    public static final int AttrSet15_2130903157 = 0;
    public static final int AttrSet16[] = new int[]{2130903642, 2130903748};
    public static final int AttrSet16_2130903642 = 0;
    public static final int AttrSet16_2130903748 = 1;
    public static final int AttrSet17[] = new int[]{16843017, 16843264, 2130903552};
    public static final int AttrSet17_16843017 = 0;
    public static final int AttrSet17_16843264 = 1;
    public static final int AttrSet17_2130903552 = 2;
    public static final int AttrSet18[] = new int[]{2130903611, 2130903616};
    public static final int AttrSet18_2130903611 = 0;
    public static final int AttrSet18_2130903616 = 1;
    /**
     * These four ids are consecutive, so here the position equals the id minus 2130903123; for
     * example, 2130903125 minus 2130903123 gives 2. That shortcut holds only in this array.
     */
    public static final int AttrSet19[] = new int[]{2130903123, 2130903124, 2130903125, 2130903126};
    public static final int AttrSet19_2130903123 = 0;
    public static final int AttrSet19_2130903124 = 1;
    public static final int AttrSet19_2130903125 = 2;
    public static final int AttrSet19_2130903126 = 3;
    public static final int AttrSet20[] = new int[]{16843296};
    public static final int AttrSet20_16843296 = 0;
    /**
     * Twenty-one entries with 19 constants. Positions 17 and 18 hold 2130904045 and 2130904048
     * without constants, so AttrSet21_2130904101 is 19. The run 16843191 to 16843194 at positions
     * 1 to 4 appears again in AttrSet24 at positions 0 to 3.
     */
    public static final int AttrSet21[] = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903130, 2130903131, 2130903365, 2130903459, 2130903599, 2130903601, 2130903602, 2130903603, 2130903605, 2130903606, 2130903998, 2130904045, 2130904048, 2130904101, 2130904102};
    public static final int AttrSet21_16842964 = 0;
    public static final int AttrSet21_16843191 = 1;
    public static final int AttrSet21_16843192 = 2;
    public static final int AttrSet21_16843193 = 3;
    public static final int AttrSet21_16843194 = 4;
    public static final int AttrSet21_16843237 = 5;
    public static final int AttrSet21_2130903130 = 6;
    public static final int AttrSet21_2130903131 = 7;
    public static final int AttrSet21_2130903365 = 8;
    public static final int AttrSet21_2130903459 = 9;
    public static final int AttrSet21_2130903599 = 10;
    public static final int AttrSet21_2130903601 = 11;
    public static final int AttrSet21_2130903602 = 12;
    public static final int AttrSet21_2130903603 = 13;
    public static final int AttrSet21_2130903605 = 14;
    public static final int AttrSet21_2130903606 = 15;
    public static final int AttrSet21_2130903998 = 16;
    public static final int AttrSet21_2130904101 = 19;
    public static final int AttrSet21_2130904102 = 20;
    public static final int AttrSet22[] = new int[]{2130903230, 2130904023, 2130904069};
    public static final int AttrSet22_2130903230 = 0;
    public static final int AttrSet22_2130904023 = 1;
    public static final int AttrSet22_2130904069 = 2;
    /**
     * Positions 0 (16843277) and 5 (2130903926) have no constants, so the named positions run from
     * 1 to 4 and then from 6 to 9. With ten entries and eight constants, the last constant, 9,
     * still equals the length minus one.
     */
    public static final int AttrSet23[] = new int[]{16843277, 2130903394, 2130903395, 2130903396, 2130903397, 2130903926, 2130903986, 2130904311, 2130904312, 2130904313};
    public static final int AttrSet23_2130903394 = 1;
    public static final int AttrSet23_2130903395 = 2;
    public static final int AttrSet23_2130903396 = 3;
    public static final int AttrSet23_2130903397 = 4;
    public static final int AttrSet23_2130903986 = 6;
    public static final int AttrSet23_2130904311 = 7;
    public static final int AttrSet23_2130904312 = 8;
    public static final int AttrSet23_2130904313 = 9;
    public static final int AttrSet24[] = new int[]{16843191, 16843192, 16843193, 16843194, 2130903626, 2130903635, 2130903636, 2130903643, 2130903644, 2130903648};
    public static final int AttrSet24_16843191 = 0;
    public static final int AttrSet24_16843192 = 1;
    public static final int AttrSet24_16843193 = 2;
    public static final int AttrSet24_16843194 = 3;
    public static final int AttrSet24_2130903626 = 4;
    public static final int AttrSet24_2130903635 = 5;
    public static final int AttrSet24_2130903636 = 6;
    public static final int AttrSet24_2130903643 = 7;
    public static final int AttrSet24_2130903644 = 8;
    public static final int AttrSet24_2130903648 = 9;
    /**
     * Twelve entries; positions 7 to 9 (2130904045, 2130904048 and 2130904093) carry no constants,
     * so the named positions jump from 6 to 10.
     */
    public static final int AttrSet25[] = new int[]{16843237, 2130903217, 2130903232, 2130903234, 2130903235, 2130903236, 2130903998, 2130904045, 2130904048, 2130904093, 2130904101, 2130904102};
    public static final int AttrSet25_16843237 = 0;
    public static final int AttrSet25_2130903217 = 1;
    public static final int AttrSet25_2130903232 = 2;
    public static final int AttrSet25_2130903234 = 3;
    public static final int AttrSet25_2130903235 = 4;
    public static final int AttrSet25_2130903236 = 5;
    public static final int AttrSet25_2130903998 = 6;
    public static final int AttrSet25_2130904101 = 10;
    public static final int AttrSet25_2130904102 = 11;
    /**
     * AttrSet26 and AttrSet27 hold the same two ids in the same order and have matching constants.
     * Each initializer builds its own array, though, so writing into one leaves the other
     * unchanged, and comparing them with == gives false.
     */
    public static final int AttrSet26[] = new int[]{2130903201, 2130904275};
    public static final int AttrSet26_2130903201 = 0;
    public static final int AttrSet26_2130904275 = 1;
    public static final int AttrSet27[] = new int[]{2130903201, 2130904275};
    public static final int AttrSet27_2130903201 = 0;
    public static final int AttrSet27_2130904275 = 1;
    /**
     * This array holds exactly the pair 2130904045 and 2130904048, which also sits side by side in
     * AttrSet6 (16, 17), AttrSet8 (37, 38), AttrSet14 (13, 14), AttrSet21 (17, 18), AttrSet25 (7,
     * 8) and AttrSet40 (55, 56). Only here does the pair start at position 0.
     */
    public static final int AttrSet28[] = new int[]{2130904045, 2130904048};
    public static final int AttrSet28_2130904045 = 0;
    public static final int AttrSet28_2130904048 = 1;
    /**
     * AttrSet29 and AttrSet30 differ only in their first id, 16843958 against 16842804. The ids at
     * positions 1 and 2, and their constants, are the same in both.
     */
    public static final int AttrSet29[] = new int[]{16843958, 16844159, 2130903746};
    public static final int AttrSet29_16843958 = 0;
    public static final int AttrSet29_16844159 = 1;
    public static final int AttrSet29_2130903746 = 2;
    public static final int AttrSet30[] = new int[]{16842804, 16844159, 2130903746};
    public static final int AttrSet30_16842804 = 0;
    public static final int AttrSet30_16844159 = 1;
    public static final int AttrSet30_2130903746 = 2;
    public static final int AttrSet31[] = new int[]{2130903920, 2130904107, 2130904203};
    public static final int AttrSet31_2130903920 = 0;
    public static final int AttrSet31_2130904107 = 1;
    public static final int AttrSet31_2130904203 = 2;
    /**
     * Eleven entries, each with a constant from 0 to 10. The id 2130903648 is at 8 here but at 9
     * in AttrSet24, and 2130903130 is at 0 here but at 2 in AttrSet6.
     */
    public static final int AttrSet32[] = new int[]{2130903130, 2130903459, 2130903625, 2130903630, 2130903631, 2130903634, 2130903646, 2130903647, 2130903648, 2130903660, 2130903818};
    public static final int AttrSet32_2130903130 = 0;
    public static final int AttrSet32_2130903459 = 1;
    public static final int AttrSet32_2130903625 = 2;
    public static final int AttrSet32_2130903630 = 3;
    public static final int AttrSet32_2130903631 = 4;
    public static final int AttrSet32_2130903634 = 5;
    public static final int AttrSet32_2130903646 = 6;
    public static final int AttrSet32_2130903647 = 7;
    public static final int AttrSet32_2130903648 = 8;
    public static final int AttrSet32_2130903660 = 9;
    public static final int AttrSet32_2130903818 = 10;
    public static final int AttrSet33[] = new int[]{2130903800};
    public static final int AttrSet33_2130903800 = 0;
    public static final int AttrSet34[] = new int[]{2130903164};
    public static final int AttrSet34_2130903164 = 0;
    /**
     * Ids 2130903360 to 2130903364 fill positions 0 to 4, but the next entry is 2130903366. From
     * position 5 on, the position is therefore the id minus 2130903361 rather than minus
     * 2130903360; for example, 2130903370 gives 9.
     */
    public static final int AttrSet35[] = new int[]{2130903360, 2130903361, 2130903362, 2130903363, 2130903364, 2130903366, 2130903367, 2130903368, 2130903369, 2130903370};
    public static final int AttrSet35_2130903360 = 0;
    public static final int AttrSet35_2130903361 = 1;
    public static final int AttrSet35_2130903362 = 2;
    public static final int AttrSet35_2130903363 = 3;
    public static final int AttrSet35_2130903364 = 4;
    public static final int AttrSet35_2130903366 = 5;
    public static final int AttrSet35_2130903367 = 6;
    public static final int AttrSet35_2130903368 = 7;
    public static final int AttrSet35_2130903369 = 8;
    public static final int AttrSet35_2130903370 = 9;
    /**
     * Eight entries, each named. The id 16843039 at position 0 here is also at position 0 of
     * AttrSet6, 4 of AttrSet8 and 2 of AttrSet40.
     */
    public static final int AttrSet36[] = new int[]{16843039, 2130903074, 2130903090, 2130903127, 2130903130, 2130903131, 2130903459, 2130903806};
    public static final int AttrSet36_16843039 = 0;
    public static final int AttrSet36_2130903074 = 1;
    public static final int AttrSet36_2130903090 = 2;
    public static final int AttrSet36_2130903127 = 3;
    public static final int AttrSet36_2130903130 = 4;
    public static final int AttrSet36_2130903131 = 5;
    public static final int AttrSet36_2130903459 = 6;
    public static final int AttrSet36_2130903806 = 7;
    /**
     * The first 23 ids run without gaps from 2130904119, so for them the position is the id minus
     * 2130904119. After 2130904141 at position 22, the next entry is 2130904143, so from there on
     * the position is the id minus 2130904120; for example, 2130904145 gives 25.
     */
    public static final int AttrSet37[] = new int[]{2130904119, 2130904120, 2130904121, 2130904122, 2130904123, 2130904124, 2130904125, 2130904126, 2130904127, 2130904128, 2130904129, 2130904130, 2130904131, 2130904132, 2130904133, 2130904134, 2130904135, 2130904136, 2130904137, 2130904138, 2130904139, 2130904140, 2130904141, 2130904143, 2130904144, 2130904145};
    public static final int AttrSet37_2130904119 = 0;
    public static final int AttrSet37_2130904120 = 1;
    public static final int AttrSet37_2130904121 = 2;
    public static final int AttrSet37_2130904122 = 3;
    public static final int AttrSet37_2130904123 = 4;
    public static final int AttrSet37_2130904124 = 5;
    public static final int AttrSet37_2130904125 = 6;
    public static final int AttrSet37_2130904126 = 7;
    public static final int AttrSet37_2130904127 = 8;
    public static final int AttrSet37_2130904128 = 9;
    public static final int AttrSet37_2130904129 = 10;
    public static final int AttrSet37_2130904130 = 11;
    public static final int AttrSet37_2130904131 = 12;
    public static final int AttrSet37_2130904132 = 13;
    public static final int AttrSet37_2130904133 = 14;
    public static final int AttrSet37_2130904134 = 15;
    public static final int AttrSet37_2130904135 = 16;
    public static final int AttrSet37_2130904136 = 17;
    public static final int AttrSet37_2130904137 = 18;
    public static final int AttrSet37_2130904138 = 19;
    public static final int AttrSet37_2130904139 = 20;
    public static final int AttrSet37_2130904140 = 21;
    public static final int AttrSet37_2130904141 = 22;
    public static final int AttrSet37_2130904143 = 23;
    public static final int AttrSet37_2130904144 = 24;
    public static final int AttrSet37_2130904145 = 25;
    /**
     * Sixteen entries, with named positions only for 0 to 10, 12 and 14. Positions 11 (16844165),
     * 13 (2130903543) and 15 (2130904179) are reached only by number.
     */
    public static final int AttrSet38[] = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903534, 2130903543, 2130904151, 2130904179};
    public static final int AttrSet38_16842901 = 0;
    public static final int AttrSet38_16842902 = 1;
    public static final int AttrSet38_16842903 = 2;
    public static final int AttrSet38_16842904 = 3;
    public static final int AttrSet38_16842906 = 4;
    public static final int AttrSet38_16842907 = 5;
    public static final int AttrSet38_16843105 = 6;
    public static final int AttrSet38_16843106 = 7;
    public static final int AttrSet38_16843107 = 8;
    public static final int AttrSet38_16843108 = 9;
    public static final int AttrSet38_16843692 = 10;
    public static final int AttrSet38_2130903534 = 12;
    public static final int AttrSet38_2130904151 = 14;
    public static final int AttrSet39[] = new int[]{2130904177};
    public static final int AttrSet39_2130904177 = 0;
    /**
     * This is the largest array, with 65 entries at positions 0 to 64. Every position except 55
     * and 56 has a constant.
     */
    public static final int AttrSet40[] = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182, 2130903183, 2130903184, 2130903185, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377, 2130903378, 2130903463, 2130903464, 2130903465, 2130903466, 2130903467, 2130903468, 2130903473, 2130903474, 2130903475, 2130903476, 2130903477, 2130903478, 2130903479, 2130903482, 2130903565, 2130903566, 2130903567, 2130903568, 2130903573, 2130903574, 2130903575, 2130903576, 2130903952, 2130903953, 2130903954, 2130903955, 2130903956, 2130903966, 2130903967, 2130903968, 2130903974, 2130903975, 2130903976, 2130904045, 2130904048, 2130904085, 2130904086, 2130904087, 2130904088, 2130904089, 2130904111, 2130904112, 2130904113};
    public static final int AttrSet40_16842766 = 0;
    public static final int AttrSet40_16842906 = 1;
    public static final int AttrSet40_16843039 = 2;
    public static final int AttrSet40_16843071 = 3;
    public static final int AttrSet40_16843088 = 4;
    public static final int AttrSet40_2130903175 = 5;
    public static final int AttrSet40_2130903176 = 6;
    public static final int AttrSet40_2130903177 = 7;
    public static final int AttrSet40_2130903178 = 8;
    public static final int AttrSet40_2130903179 = 9;
    public static final int AttrSet40_2130903180 = 10;
    public static final int AttrSet40_2130903181 = 11;
    public static final int AttrSet40_2130903182 = 12;
    public static final int AttrSet40_2130903183 = 13;
    public static final int AttrSet40_2130903184 = 14;
    public static final int AttrSet40_2130903185 = 15;
    public static final int AttrSet40_2130903373 = 16;
    public static final int AttrSet40_2130903374 = 17;
    public static final int AttrSet40_2130903375 = 18;
    public static final int AttrSet40_2130903376 = 19;
    public static final int AttrSet40_2130903377 = 20;
    public static final int AttrSet40_2130903378 = 21;
    public static final int AttrSet40_2130903463 = 22;
    public static final int AttrSet40_2130903464 = 23;
    public static final int AttrSet40_2130903465 = 24;
    public static final int AttrSet40_2130903466 = 25;
    public static final int AttrSet40_2130903467 = 26;
    public static final int AttrSet40_2130903468 = 27;
    public static final int AttrSet40_2130903473 = 28;
    public static final int AttrSet40_2130903474 = 29;
    public static final int AttrSet40_2130903475 = 30;
    public static final int AttrSet40_2130903476 = 31;
    public static final int AttrSet40_2130903477 = 32;
    public static final int AttrSet40_2130903478 = 33;
    public static final int AttrSet40_2130903479 = 34;
    public static final int AttrSet40_2130903482 = 35;
    public static final int AttrSet40_2130903565 = 36;
    public static final int AttrSet40_2130903566 = 37;
    public static final int AttrSet40_2130903567 = 38;
    public static final int AttrSet40_2130903568 = 39;
    public static final int AttrSet40_2130903573 = 40;
    public static final int AttrSet40_2130903574 = 41;
    public static final int AttrSet40_2130903575 = 42;
    public static final int AttrSet40_2130903576 = 43;
    public static final int AttrSet40_2130903952 = 44;
    public static final int AttrSet40_2130903953 = 45;
    public static final int AttrSet40_2130903954 = 46;
    public static final int AttrSet40_2130903955 = 47;
    public static final int AttrSet40_2130903956 = 48;
    public static final int AttrSet40_2130903966 = 49;
    public static final int AttrSet40_2130903967 = 50;
    public static final int AttrSet40_2130903968 = 51;
    public static final int AttrSet40_2130903974 = 52;
    public static final int AttrSet40_2130903975 = 53;
    public static final int AttrSet40_2130903976 = 54;
    /**
     * The value is 57 because 2130904045 and 2130904048 fill positions 55 and 56 without
     * constants.
     */
    public static final int AttrSet40_2130904085 = 57;
    public static final int AttrSet40_2130904086 = 58;
    public static final int AttrSet40_2130904087 = 59;
    public static final int AttrSet40_2130904088 = 60;
    public static final int AttrSet40_2130904089 = 61;
    public static final int AttrSet40_2130904111 = 62;
    public static final int AttrSet40_2130904112 = 63;
    public static final int AttrSet40_2130904113 = 64;
    /**
     * Three entries, each named. The id 16842804 opens this array as it does AttrSet8 and
     * AttrSet30, so it is at position 0 in all three.
     */
    public static final int AttrSet41[] = new int[]{16842804, 2130903469, 2130903470};
    public static final int AttrSet41_16842804 = 0;
    public static final int AttrSet41_2130903469 = 1;
    public static final int AttrSet41_2130903470 = 2;
}
