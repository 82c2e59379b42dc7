/*
 * Holds fixed int data and no behaviour: scalar constants whose values run from 0 to 66, and int
 * arrays whose entries fall in two numeric ranges, one around 16.84 million and one above 2.13
 * billion. Nothing in the class ties a scalar to a particular array, so a constant only means
 * something when calling code pairs it with an array long enough for it; an index past the array's
 * end throws ArrayIndexOutOfBoundsException. All state is static: the scalars are compile-time
 * constants, while the arrays are built once when the class is initialized and then shared by
 * every reader.
 */
package app.styles;

/**
 * Attribute index constants and attribute id arrays for the styleable resources.
 */
public final class StyleableIds {
    /**
     * The scalars are array positions rather than ids, so each one is usable only with an array
     * longer than its value; attrA1 = 3 needs at least four entries. Because each is a static
     * final int with a constant initializer, Java copies its value into every class that reads it
     * when that class compiles, so editing a value here has no effect on callers until they are
     * recompiled too.
     */
    public final static int attrA1 = 3;
    public final static int attrA2 = 15;
    public final static int attrA3 = 16;
    /**
     * attrA4 repeats the value 3 already held by attrA1. Equal values do not name the same entry,
     * since a position only picks out an id together with the array it is applied to.
     */
    public final static int attrA4 = 3;
    /**
     * From attrA0 = 9 the …0 constants rise by one per letter to attrZ0 = 34, a run of 26
     * consecutive positions. Any array indexed with all of them therefore needs at least 35
     * entries (indexes 0 to 34).
     */
    public final static int attrA0 = 9;
    /**
     * Counting from attra7 = 23, the …7 constants climb one per letter through attrz7 = 48 and
     * continue into attrA7 = 49 up to attrH7 = 56. They then jump to attrI7 = 59, so positions 57
     * and 58 are reached by no constant in this class.
     */
    public final static int attrA7 = 49;
    public final static int attrB1 = 4;
    public final static int attrB2 = 16;
    public final static int attrB3 = 19;
    public final static int attrB4 = 4;
    public final static int attrB0 = 10;
    /**
     * attrB6 and attrD6 both hold 0. From attrD6 the upper-case …6 constants rise by one per
     * letter to attrZ6 = 22, so an array indexed with that whole run needs at least 23 entries.
     */
    public final static int attrB6 = 0;
    public final static int attrB7 = 50;
    public final static int attrC1 = 5;
    public final static int attrC3 = 20;
    public final static int attrC0 = 11;
    public final static int attrC7 = 51;
    /**
     * Starting at attrA1 = 3, the upper-case …1 constants step by one per letter up to attrT1 =
     * 22, so the run spans positions 3 to 22 and leaves 0 to 2 without a name in this sequence.
     */
    public final static int attrD1 = 6;
    public final static int attrD2 = 0;
    public final static int attrD0 = 12;
    public final static int attrD6 = 0;
    public final static int attrD7 = 52;
    public final static int attrE1 = 7;
    /**
     * attrE3, attrF3 and attrG3 run 0, 1, 2, a separate short sequence that starts again at 0
     * rather than continuing from attrC3 = 20.
     */
    public final static int attrE3 = 0;
    public final static int attrE0 = 13;
    public final static int attrE6 = 1;
    /**
     * attrE through attrP (the names with no digit) run 0 to 11 in declaration order. A
     * twelve-entry array, such as styleableD or styleableR, is the shortest that accepts the
     * largest of them, attrP = 11.
     */
    public final static int attrE = 0;
    public final static int attrE7 = 53;
    public final static int attrF1 = 8;
    public final static int attrF2 = 0;
    public final static int attrF = 1;
    public final static int attrF3 = 1;
    public final static int attrF0 = 14;
    public final static int attrF6 = 2;
    public final static int attrF7 = 54;
    public final static int attrG1 = 9;
    public final static int attrG2 = 1;
    public final static int attrG = 2;
    public final static int attrG3 = 2;
    public final static int attrG0 = 15;
    public final static int attrG6 = 3;
    public final static int attrG7 = 55;
    public final static int attrH1 = 10;
    public final static int attrH = 3;
    public final static int attrH0 = 16;
    public final static int attrH6 = 4;
    public final static int attrH7 = 56;
    public final static int attrI1 = 11;
    public final static int attrI3 = 1;
    /**
     * attrI5 = 0 starts a short run to attrK5 = 2. The …5 sequence then restarts at attrM5 = 0 and
     * climbs to attrZ5 = 13, which requires at least 14 entries.
     */
    public final static int attrI5 = 0;
    public final static int attrI = 4;
    public final static int attrI0 = 17;
    public final static int attrI6 = 5;
    /**
     * attrI7 = 59 is the first value after the gap at 57 and 58. Values from here up to attrP7 =
     * 66 need an array of at least 67 entries: styleableC, with 127, is long enough, while most
     * arrays below are not.
     */
    public final static int attrI7 = 59;
    public final static int attrJ1 = 12;
    public final static int attrJ = 5;
    public final static int attrJ0 = 18;
    public final static int attrJ3 = 2;
    public final static int attrJ5 = 1;
    public final static int attrJ6 = 6;
    public final static int attrJ7 = 60;
    public final static int attrK1 = 13;
    public final static int attrK2 = 0;
    public final static int attrK = 6;
    public final static int attrK0 = 19;
    public final static int attrK3 = 3;
    public final static int attrK5 = 2;
    public final static int attrK7 = 61;
    public final static int attrK6 = 7;
    public final static int attrL1 = 14;
    public final static int attrL2 = 1;
    public final static int attrL = 7;
    public final static int attrL0 = 20;
    public final static int attrL3 = 4;
    public final static int attrL6 = 8;
    public final static int attrL7 = 62;
    public final static int attrM1 = 15;
    public final static int attrM2 = 2;
    public final static int attrM = 8;
    public final static int attrM0 = 21;
    /**
     * attrM3 = 6 follows attrL3 = 4, so position 5 has no …3 constant in this run. attrN3 to
     * attrP3 then continue 7, 8, 9.
     */
    public final static int attrM3 = 6;
    public final static int attrM5 = 0;
    public final static int attrM6 = 9;
    public final static int attrM7 = 63;
    public final static int attrN1 = 16;
    public final static int attrN3 = 7;
    public final static int attrN = 9;
    public final static int attrN0 = 22;
    public final static int attrN5 = 1;
    public final static int attrN6 = 10;
    public final static int attrN7 = 64;
    public final static int attrO1 = 17;
    public final static int attrO3 = 8;
    public final static int attrO = 10;
    public final static int attrO0 = 23;
    public final static int attrO5 = 2;
    public final static int attrO6 = 11;
    public final static int attrO7 = 65;
    public final static int attrP1 = 18;
    public final static int attrP3 = 9;
    public final static int attrP = 11;
    public final static int attrP0 = 24;
    public final static int attrP5 = 3;
    public final static int attrP6 = 12;
    /**
     * attrP7 = 66 is the largest scalar in the class and bounds the length any pairing array must
     * reach. An array of exactly 66 entries would already throw ArrayIndexOutOfBoundsException for
     * it.
     */
    public final static int attrP7 = 66;
    public final static int attrQ1 = 19;
    public final static int attrQ0 = 25;
    public final static int attrQ5 = 4;
    public final static int attrQ6 = 13;
    public final static int attrR1 = 20;
    public final static int attrR0 = 26;
    public final static int attrR5 = 5;
    public final static int attrR6 = 14;
    /**
     * attrR3 restarts the …3 sequence at 0 and climbs through attrZ3 = 8. attrR7 on the next line
     * likewise restarts the …7 values at 0.
     */
    public final static int attrR3 = 0;
    public final static int attrR7 = 0;
    public final static int attrS1 = 21;
    public final static int attrS0 = 27;
    public final static int attrS5 = 6;
    public final static int attrS6 = 15;
    public final static int attrS3 = 1;
    public final static int attrS7 = 1;
    public final static int attrT1 = 22;
    public final static int attrT0 = 28;
    public final static int attrT5 = 7;
    public final static int attrT6 = 16;
    public final static int attrT3 = 2;
    public final static int attrT7 = 2;
    /**
     * attrU through attrZ run 0 to 5, and this run's values overlap those of attrE to attrJ. A
     * shared value such as 0 says nothing about which array each one targets.
     */
    public final static int attrU = 0;
    public final static int attrU0 = 29;
    public final static int attrU5 = 8;
    public final static int attrU6 = 17;
    public final static int attrU3 = 3;
    public final static int attrV = 1;
    public final static int attrV1 = 0;
    public final static int attrV0 = 30;
    public final static int attrV5 = 9;
    public final static int attrV6 = 18;
    public final static int attrV3 = 4;
    /**
     * attrV4 = 0 stands alone. The next …4 constant, attra4, jumps to 9, and later …4 runs such as
     * attrd4, attre4 and attrf4 restart from 0 again.
     */
    public final static int attrV4 = 0;
    public final static int attrW1 = 1;
    public final static int attrW = 2;
    public final static int attrW0 = 31;
    public final static int attrW5 = 10;
    public final static int attrW6 = 19;
    public final static int attrW3 = 5;
    public final static int attrX = 3;
    public final static int attrX0 = 32;
    public final static int attrX5 = 11;
    public final static int attrX6 = 20;
    public final static int attrX3 = 6;
    public final static int attrY = 4;
    public final static int attrY0 = 33;
    public final static int attrY5 = 12;
    public final static int attrY6 = 21;
    public final static int attrY3 = 7;
    public final static int attrZ = 5;
    public final static int attrZ0 = 34;
    public final static int attrZ5 = 13;
    public final static int attrZ6 = 22;
    public final static int attrZ3 = 8;
    /**
     * The lower-case …0 constants run from attra0 = 6 to attro0 = 20 without a gap. From attrs0 =
     * 0 the sequence restarts, skips 2 between attrt0 = 1 and attru0 = 3, and ends at attrz0 = 8.
     */
    public final static int attra0 = 6;
    /**
     * The lower-case …1 constants climb from attra1 = 35 but skip 38, going from attrc1 = 37 to
     * attrd1 = 39. At attrh1 they restart at 0 for a separate short run.
     */
    public final static int attra1 = 35;
    public final static int attra4 = 9;
    /**
     * attra6 = 14 does not continue from attrZ6 = 22. It starts a lower-case run that climbs to
     * attrl6 = 25, while attrn6 restarts at 0.
     */
    public final static int attra6 = 14;
    public final static int attra7 = 23;
    public final static int attrb0 = 7;
    public final static int attrb1 = 36;
    public final static int attrb5 = 0;
    public final static int attrb6 = 15;
    public final static int attrb7 = 24;
    public final static int attrc0 = 8;
    public final static int attrc1 = 37;
    public final static int attrc6 = 16;
    public final static int attrc7 = 25;
    public final static int attrd0 = 9;
    public final static int attrd1 = 39;
    public final static int attrd4 = 0;
    public final static int attrd6 = 17;
    public final static int attrd7 = 26;
    public final static int attre0 = 10;
    public final static int attre1 = 40;
    public final static int attre4 = 1;
    public final static int attre5 = 0;
    public final static int attre6 = 18;
    public final static int attre7 = 27;
    public final static int attrf0 = 11;
    public final static int attrf1 = 41;
    public final static int attrf4 = 2;
    public final static int attrf5 = 1;
    public final static int attrf6 = 19;
    public final static int attrf7 = 28;
    public final static int attrg0 = 12;
    public final static int attrg3 = 0;
    public final static int attrg5 = 2;
    public final static int attrg6 = 20;
    public final static int attrg7 = 29;
    public final static int attrh0 = 13;
    public final static int attrh1 = 0;
    public final static int attrh3 = 1;
    public final static int attrh5 = 3;
    public final static int attrh6 = 21;
    public final static int attrh7 = 30;
    public final static int attri0 = 14;
    public final static int attri1 = 1;
    public final static int attri3 = 2;
    public final static int attri4 = 0;
    public final static int attri5 = 4;
    public final static int attri6 = 22;
    public final static int attri7 = 31;
    public final static int attrj0 = 15;
    public final static int attrj1 = 2;
    public final static int attrj4 = 1;
    public final static int attrj5 = 5;
    public final static int attrj6 = 23;
    public final static int attrj7 = 32;
    public final static int attrk0 = 16;
    public final static int attrk1 = 3;
    /**
     * attrk2 and attrk3 are both 0, each starting its own lower-case run: the …2 run climbs from
     * here to attrz2 = 12, and the …3 run climbs to attrz3 = 15.
     */
    public final static int attrk2 = 0;
    public final static int attrk3 = 0;
    public final static int attrk5 = 6;
    public final static int attrk6 = 24;
    public final static int attrk7 = 33;
    public final static int attrl0 = 17;
    public final static int attrl1 = 4;
    public final static int attrl2 = 1;
    /**
     * attrl through attrs run 0 to 7 in declaration order, and attrv, attrw and attrx later
     * restart at 0, 1, 2.
     */
    public final static int attrl = 0;
    public final static int attrl3 = 1;
    public final static int attrl4 = 0;
    public final static int attrl5 = 7;
    public final static int attrl6 = 25;
    public final static int attrl7 = 34;
    public final static int attrm0 = 18;
    public final static int attrm1 = 5;
    public final static int attrm = 1;
    public final static int attrm3 = 2;
    public final static int attrm4 = 1;
    public final static int attrm5 = 8;
    public final static int attrm7 = 35;
    public final static int attrn0 = 19;
    public final static int attrn1 = 6;
    public final static int attrn2 = 0;
    public final static int attrn = 2;
    public final static int attrn3 = 3;
    public final static int attrn6 = 0;
    public final static int attrn5 = 9;
    public final static int attrn7 = 36;
    public final static int attro0 = 20;
    public final static int attro3 = 4;
    public final static int attro2 = 1;
    public final static int attro = 3;
    public final static int attro4 = 0;
    public final static int attro6 = 1;
    public final static int attro7 = 37;
    public final static int attrp3 = 5;
    public final static int attrp2 = 2;
    public final static int attrp = 4;
    public final static int attrp4 = 1;
    public final static int attrp6 = 2;
    public final static int attrp7 = 38;
    public final static int attrq1 = 0;
    public final static int attrq3 = 6;
    public final static int attrq2 = 3;
    public final static int attrq = 5;
    public final static int attrq4 = 2;
    public final static int attrq6 = 3;
    public final static int attrq7 = 39;
    public final static int attrr1 = 1;
    public final static int attrr2 = 4;
    public final static int attrr = 6;
    public final static int attrr3 = 7;
    public final static int attrr6 = 4;
    public final static int attrr7 = 40;
    public final static int attrs0 = 0;
    public final static int attrs2 = 5;
    public final static int attrs = 7;
    public final static int attrs3 = 8;
    public final static int attrs4 = 0;
    public final static int attrs5 = 0;
    public final static int attrs6 = 5;
    public final static int attrs7 = 41;
    public final static int attrt0 = 1;
    public final static int attrt1 = 0;
    public final static int attrt2 = 6;
    public final static int attrt3 = 9;
    public final static int attrt4 = 1;
    public final static int attrt5 = 1;
    public final static int attrt6 = 6;
    public final static int attrt7 = 42;
    public final static int attru0 = 3;
    public final static int attru1 = 1;
    public final static int attru2 = 7;
    public final static int attru4 = 2;
    public final static int attru3 = 10;
    public final static int attru5 = 2;
    public final static int attru6 = 7;
    public final static int attru7 = 43;
    public final static int attrv0 = 4;
    public final static int attrv1 = 2;
    public final static int attrv2 = 8;
    public final static int attrv = 0;
    public final static int attrv3 = 11;
    public final static int attrv5 = 3;
    public final static int attrv6 = 8;
    public final static int attrv7 = 44;
    public final static int attrw0 = 5;
    public final static int attrw2 = 9;
    public final static int attrw = 1;
    public final static int attrw3 = 12;
    public final static int attrw5 = 4;
    public final static int attrw6 = 9;
    public final static int attrw7 = 45;
    public final static int attrx0 = 6;
    public final static int attrx1 = 0;
    public final static int attrx2 = 10;
    public final static int attrx = 2;
    public final static int attrx3 = 13;
    public final static int attrx4 = 0;
    public final static int attrx5 = 5;
    public final static int attrx6 = 10;
    public final static int attrx7 = 46;
    public final static int attry0 = 7;
    public final static int attry1 = 1;
    public final static int attry2 = 11;
    public final static int attry3 = 14;
    public final static int attry4 = 1;
    public final static int attry5 = 6;
    /**
     * attry6 = 12 follows attrx6 = 10, skipping 11, and attrz6 = 14 skips 13. Positions 11 and 13
     * therefore have no lower-case …6 name.
     */
    public final static int attry6 = 12;
    public final static int attry7 = 47;
    public final static int attrz0 = 8;
    public final static int attrz1 = 2;
    public final static int attrz2 = 12;
    public final static int attrz3 = 15;
    public final static int attrz4 = 2;
    public final static int attrz5 = 7;
    public final static int attrz6 = 14;
    public final static int attrz7 = 48;

    /**
     * The 29 entries are in ascending numeric order, so valid indexes are 0 to 28. The id
     * 2130903416 sits at index 12 here, but at index 1 in styleableR and index 0 in styleableh2.
     * The same position value therefore picks different ids depending on the array it is used
     * with.
     */
    public final static int[] styleablea = {
            2130903107, 2130903114, 2130903115, 2130903313, 2130903314, 2130903315, 2130903316, 2130903317,
            2130903318, 2130903356, 2130903374, 2130903375, 2130903416, 2130903531, 2130903538, 2130903544,
            2130903545, 2130903551, 2130903576, 2130903598, 2130903724, 2130903874, 2130903939, 2130903946,
            2130903947, 2130904077, 2130904081, 2130904250, 2130904263
    };
    /**
     * A one-entry array: only index 0 is valid, and any constant above 0 used with it throws
     * ArrayIndexOutOfBoundsException. The same id also opens styleablee2, styleablea3 and
     * styleableO4.
     */
    public final static int[] styleableb = {
            16842931
    };
    /**
     * Holds one id that also appears at index 0 of styleableq0 and inside several larger arrays.
     * Only index 0 is in range here.
     */
    public final static int[] styleablec = {
            16843071
    };
    /**
     * The length is 0, so every index, including 0, is out of range, and a loop over the array
     * runs zero times. The declaration is still not null, so reading its length is valid.
     */
    public final static int[] styleabled = {};
    /**
     * Five of these six ids also appear in styleablea, at different positions: 2130904263 is index
     * 5 here but index 28 there. Only 2130903250 is absent from styleablea.
     */
    public final static int[] styleablee = {
            2130903107, 2130903114, 2130903250, 2130903531, 2130904081, 2130904263};
    /**
     * Two entries, so only indexes 0 and 1 are valid.
     */
    public final static int[] styleablef = {
            2130903449, 2130903582
    };
    /**
     * Eight entries, with one id from the lower range first and seven from the upper range after
     * it.
     */
    public final static int[] styleableg = {
            16842994, 2130903168, 2130903169, 2130903709, 2130903710, 2130903870, 2130904027, 2130904031
    };
    /**
     * Its contents match styleableC5 entry for entry, but each literal builds its own array
     * object. So == between the two fields is false, Arrays.equals is true, and writing an element
     * of one leaves the other unchanged.
     */
    public final static int[] styleableh = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * Its second id, 16843161, is also the only entry of styleableD5 and the first entry of
     * styleablej.
     */
    public final static int[] styleablei = {
            16842960, 16843161
    };
    public final static int[] styleablej = {
            16843161, 16843849, 16843850, 16843851
    };
    /**
     * Eight entries; the lower-range ids come first, then ids such as 2130903416 that recur across
     * many arrays.
     */
    public final static int[] styleablek = {
            16842964, 16843919, 16844096, 2130903416, 2130903450, 2130903699, 2130903700, 2130904067
    };
    /**
     * The four ids are not consecutive: 2130904063 is skipped, and that id appears in styleableb4
     * instead.
     */
    public final static int[] styleablet = {
            2130904061, 2130904062, 2130904064, 2130904065
    };
    public final static int[] styleableu = {
            2130903695, 2130903696, 2130903697
    };
    public final static int[] styleabley = {
            16843033, 2130904051, 2130904248, 2130904249
    };
    public final static int[] styleablez = {
            16843074, 2130904244, 2130904245, 2130904246};
    /**
     * Seven entries, all from the lower range, so indexes 0 to 6 are valid and a constant such as
     * attrP7 = 66 cannot be used with it.
     */
    public final static int[] styleableA = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 22 entries (indexes 0 to 21). Its last four ids are also the last four of styleablem6,
     * though at indexes 18 to 21 here and 12 to 15 there.
     */
    public final static int[] styleableB = {
            16842804, 2130903101, 2130903102, 2130903103, 2130903104, 2130903105, 2130903397, 2130903398,
            2130903399, 2130903400, 2130903402, 2130903403, 2130903404, 2130903405, 2130903420, 2130903479,
            2130903510, 2130903519, 2130903624, 2130903702, 2130904144, 2130904199
    };
    /**
     * 127 entries in ascending order, so indexes run 0 to 126. It is the array in this class long
     * enough for the largest scalar, 66.
     */
    public final static int[] styleableC = {
            16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047,
            2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056,
            2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064,
            2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072,
            2130903073, 2130903074, 2130903080, 2130903081, 2130903082, 2130903083, 2130903084, 2130903100,
            2130903143, 2130903161, 2130903162, 2130903163, 2130903164, 2130903165, 2130903171, 2130903172,
            2130903198, 2130903208, 2130903263, 2130903264, 2130903265, 2130903267, 2130903268, 2130903269,
            2130903270, 2130903287, 2130903289, 2130903300, 2130903328, 2130903371, 2130903372, 2130903373,
            2130903377, 2130903382, 2130903409, 2130903410, 2130903413, 2130903414, 2130903415, 2130903544,
            2130903567, 2130903705, 2130903706, 2130903707, 2130903708, 2130903711, 2130903712, 2130903713,
            2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903910, 2130903911,
            2130903912, 2130903938, 2130903940, 2130903954, 2130903956, 2130903957, 2130903958, 2130904003,
            2130904004, 2130904005, 2130904006, 2130904043, 2130904044, 2130904089, 2130904167, 2130904169,
            2130904170, 2130904171, 2130904173, 2130904174, 2130904175, 2130904176, 2130904187, 2130904188,
            2130904265, 2130904266, 2130904268, 2130904269, 2130904304, 2130904318, 2130904319, 2130904320,
            2130904321, 2130904322, 2130904323, 2130904324, 2130904325, 2130904326, 2130904327};
    /**
     * Twelve entries, all from the upper range, so indexes 0 to 11 are valid.
     */
    public final static int[] styleableD = {
            2130903108, 2130903118, 2130903119, 2130903121, 2130903122, 2130903123, 2130903546, 2130903547,
            2130903807, 2130903880, 2130904302, 2130904303
    };
    /**
     * Nine entries, indexes 0 to 8.
     */
    public final static int[] styleableQ = {
            16843065, 2130903536, 2130903577, 2130903818, 2130904020, 2130904022, 2130904277, 2130904280,
            2130904282
    };
    /**
     * Twelve entries; 2130903416 is at index 1 and the last three ids recur at the end of
     * styleableS2's first six.
     */
    public final static int[] styleableR = {
            2130903116, 2130903416, 2130903467, 2130903468, 2130903469, 2130903470, 2130903471, 2130903539,
            2130903873, 2130903903, 2130903905, 2130903906
    };
    public final static int[] styleableS = {
            16843072, 2130903592
    };
    /**
     * All seven ids of styleableS2 appear here as well, but from index 13 onward rather than from
     * 0. An index taken from one array cannot be reused on the other.
     */
    public final static int[] styleableT = {
            16843039, 16843040, 16843840, 2130903116, 2130903130, 2130903131, 2130903132, 2130903133,
            2130903134, 2130903136, 2130903137, 2130903138, 2130903525, 2130903764, 2130903765, 2130903766,
            2130903903, 2130903905, 2130903906, 2130903909, 2130904014, 2130904017
    };
    /**
     * A single entry; only index 0 is valid.
     */
    public final static int[] styleablep0 = {
            2130903085
    };
    /**
     * Thirteen entries. Five of its ids, 2130903319, 2130903320, 2130903322, 2130903323 and
     * 2130903325, also appear in styleableo5, which additionally holds 2130903321 and 2130903324.
     * Shared ids therefore land at different indexes in the two arrays.
     */
    public final static int[] styleableq0 = {
            16843071, 16843072, 2130903175, 2130903176, 2130903177, 2130903179, 2130903180, 2130903181,
            2130903319, 2130903320, 2130903322, 2130903323, 2130903325
    };
    /**
     * 42 entries: seven from the lower range at indexes 0 to 6, then 35 from the upper range at 7
     * to 41.
     */
    public final static int[] styleabler0 = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903201, 2130903202,
            2130903206, 2130903207, 2130903209, 2130903210, 2130903211, 2130903213, 2130903214, 2130903215,
            2130903216, 2130903217, 2130903218, 2130903219, 2130903224, 2130903225, 2130903226, 2130903228,
            2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903248, 2130903249, 2130903431,
            2130903537, 2130903552, 2130903556, 2130903969, 2130904014, 2130904017, 2130904024, 2130904189,
            2130904204
    };
    /**
     * Seven entries; 2130904010 and 2130904033 also form the tail of styleableD3.
     */
    public final static int[] styleableg1 = {
            2130903200, 2130903220, 2130903221, 2130903222, 2130904010, 2130904032, 2130904033
    };
    public final static int[] styleableo1 = {
            2130903578, 2130903580, 2130903581
    };
    public final static int[] styleablep1 = {
            2130903239, 2130903242
    };
    /**
     * Three entries; its middle id 2130903795 is also the only entry of styleableU4.
     */
    public final static int[] styleables1 = {
            2130903240, 2130903795, 2130904011
    };
    /**
     * 23 entries, indexes 0 to 22, all from the upper range.
     */
    public final static int[] styleablew1 = {
            2130903254, 2130903255, 2130903256, 2130903326, 2130903452, 2130903453, 2130903454, 2130903455,
            2130903456, 2130903457, 2130903458, 2130903459, 2130903466, 2130903521, 2130903810, 2130903998,
            2130904000, 2130904068, 2130904250, 2130904252, 2130904253, 2130904260, 2130904264
    };
    public final static int[] styleableU1 = {
            2130903633, 2130903634
    };
    public final static int[] styleableX1 = {
            16843173, 16843551, 16844359, 2130903086, 2130903620
    };
    public final static int[] styleableY1 = {
            16843015, 2130903166, 2130903173, 2130903174
    };
    /**
     * Shares a long run of ids with styleablea2, styleablec2 and styleableY2 without sharing every
     * member. This one and styleablea2 hold every id from 2130903635 to 2130903680, while
     * styleablec2 lacks 2130903653 and 2130903676 and styleableY2 lacks 2130903669. Entries after
     * each gap sit at shifted indexes, so one array's index cannot be reused on another.
     */
    public final static int[] styleableZ1 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903089, 2130903090,
            2130903125, 2130903126, 2130903127, 2130903194, 2130903308, 2130903309, 2130903396, 2130903490,
            2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496, 2130903497, 2130903498,
            2130903499, 2130903500, 2130903501, 2130903502, 2130903504, 2130903505, 2130903506, 2130903507,
            2130903508, 2130903527, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640,
            2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648,
            2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656,
            2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664,
            2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672,
            2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680,
            2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689,
            2130903690, 2130903693, 2130903698, 2130903851, 2130903852, 2130903918, 2130903931, 2130903936,
            2130903948, 2130903949, 2130903950, 2130904285, 2130904288, 2130904290, 2130904309
    };
    /**
     * Like styleableZ1 it holds every id from 2130903635 through 2130903680, then skips 2130903681
     * and continues at 2130903682.
     */
    public final static int[] styleablea2 = {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903125, 2130903126, 2130903127,
            2130903194, 2130903232, 2130903233, 2130903234, 2130903235, 2130903236, 2130903305, 2130903308,
            2130903309, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496,
            2130903497, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903504, 2130903505,
            2130903506, 2130903507, 2130903508, 2130903527, 2130903627, 2130903635, 2130903636, 2130903637,
            2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645,
            2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653,
            2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661,
            2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669,
            2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677,
            2130903678, 2130903679, 2130903680, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686,
            2130903687, 2130903688, 2130903689, 2130903690, 2130903693, 2130903694, 2130903698
    };
    public final static int[] styleableb2 = {
            2130903311, 2130903935
    };
    /**
     * The missing 2130903653 and 2130903676 mean that, past each gap, an id sits one index lower
     * than it would in an array holding the full run.
     */
    public final static int[] styleablec2 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130903089, 2130903090, 2130903125, 2130903126, 2130903127, 2130903194, 2130903304, 2130903308,
            2130903309, 2130903370, 2130903396, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494,
            2130903495, 2130903496, 2130903497, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502,
            2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903527, 2130903635, 2130903636,
            2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644,
            2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652,
            2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661,
            2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669,
            2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903677, 2130903678,
            2130903679, 2130903680, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687,
            2130903688, 2130903689, 2130903690, 2130903693, 2130903698, 2130903851, 2130903852, 2130903918,
            2130903931, 2130903936, 2130903950, 2130904288, 2130904290
    };
    public final static int[] styleabled2 = {
            2130903619, 2130904066
    };
    /**
     * Seven entries starting with the same lower-range id as styleableb. It holds 2130903681, the
     * id that styleableZ1, styleablea2, styleablec2 and styleableY2 skip.
     */
    public final static int[] styleablee2 = {
            16842931, 2130903630, 2130903631, 2130903632, 2130903681, 2130903691, 2130903692
    };
    /**
     * Eleven entries, indexes 0 to 10.
     */
    public final static int[] styleablef2 = {
            2130903098, 2130903350, 2130903351, 2130903352, 2130903353, 2130903354, 2130903355, 2130903357,
            2130903358, 2130903359, 2130903816
    };
    public final static int[] styleableg2 = {
            2130903096, 2130903097, 2130903124, 2130903262, 2130903401, 2130903524, 2130904042, 2130904232
    };
    /**
     * The single id 2130903416 sits at index 0 here, whereas styleablei2 holds it at index 1.
     */
    public final static int[] styleableh2 = {
            2130903416
    };
    public final static int[] styleablei2 = {
            2130903253, 2130903416, 2130903460, 2130903537, 2130904024, 2130904028
    };
    /**
     * styleableC2 holds only the first of these two ids, so index 0 gives the same id in both
     * arrays while index 1 exists only here.
     */
    public final static int[] styleablej2 = {
            2130903128, 2130903129
    };
    /**
     * 17 entries, indexes 0 to 16, one lower-range id first.
     */
    public final static int[] styleablem2 = {
            16842766, 2130903116, 2130903117, 2130903142, 2130903416, 2130903431, 2130903472, 2130903473,
            2130903537, 2130903548, 2130903809, 2130903945, 2130903969, 2130904014, 2130904017, 2130904024,
            2130904299
    };
    public final static int[] styleableC2 = {
            2130903128
    };
    public final static int[] styleableE2 = {
            2130903609, 2130903703
    };
    /**
     * Seven consecutive ids, so entry k is 2130903511 + k for k from 0 to 6.
     */
    public final static int[] styleableH2 = {
            2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517
    };
    /**
     * Ten entries: five lower-range ids at indexes 0 to 4, then five upper-range ids.
     */
    public final static int[] styleableI2 = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130903509, 2130903518, 2130903519, 2130903520,
            2130904295
    };
    public final static int[] styleableJ2 = {
            16843017, 16843264, 2130903522
    };
    /**
     * styleableO2 holds this array's first and last ids without the middle one. So 16842961 is at
     * index 2 here but index 1 there.
     */
    public final static int[] styleableN2 = {
            16842755, 16842960, 16842961
    };
    public final static int[] styleableO2 = {
            16842755, 16842961
    };
    /**
     * Twelve entries, all from the lower range.
     */
    public final static int[] styleableP2 = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051
    };
    public final static int[] styleableQ2 = {
            16843173, 16844052
    };
    /**
     * Fourteen entries, so it is one of the shortest arrays that accepts a position of 13.
     */
    public final static int[] styleableR2 = {
            2130903088, 2130903139, 2130903160, 2130903327, 2130903347, 2130903568, 2130903569, 2130903570,
            2130903571, 2130903892, 2130903971, 2130903972, 2130903973, 2130904311
    };
    /**
     * Seven entries, indexes 0 to 6; each also appears in styleableT, starting at index 13 there.
     */
    public final static int[] styleableS2 = {
            2130903764, 2130903765, 2130903766, 2130903903, 2130903905, 2130903906, 2130903909
    };
    /**
     * 19 entries: twelve lower-range ids, then seven upper-range ones.
     */
    public final static int[] styleableT2 = {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130903349, 2130903523, 2130903851, 2130903853, 2130904285, 2130904288,
            2130904290
    };
    /**
     * Its first 16 entries match styleableW2, so indexes 0 to 15 give the same ids in both. From
     * index 16 they differ by one step: here index 16 holds 2130904313 and index 20 holds
     * 2130904317, while W2 holds 2130904312 and 2130904316.
     */
    public final static int[] styleableU2 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130903349, 2130903523, 2130903851, 2130903853, 2130904288, 2130904290, 2130904313,
            2130904314, 2130904315, 2130904316, 2130904317
    };
    /**
     * Twelve entries, indexes 0 to 11.
     */
    public final static int[] styleableV2 = {
            2130903349, 2130903396, 2130903523, 2130903617, 2130903853, 2130903918, 2130903920, 2130903921,
            2130903922, 2130903923, 2130904034, 2130904288
    };
    /**
     * Also 21 entries, but it ends at 2130904316 and starts its tail run at 2130904312. That is
     * the one-step offset from styleableU2 past index 15.
     */
    public final static int[] styleableW2 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130903349, 2130903523, 2130903851, 2130903853, 2130904288, 2130904290, 2130904312,
            2130904313, 2130904314, 2130904315, 2130904316
    };
    /**
     * Thirteen entries, all from the upper range.
     */
    public final static int[] styleableX2 = {
            2130903523, 2130903853, 2130903854, 2130903855, 2130903883, 2130903885, 2130903886, 2130904292,
            2130904293, 2130904294, 2130904306, 2130904307, 2130904308
    };
    /**
     * Skips 2130903669 between 2130903668 and 2130903670. That id appears in styleableT4 instead.
     */
    public final static int[] styleableY2 = {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130903125, 2130903126, 2130903127, 2130903194, 2130903308, 2130903309, 2130903527, 2130903635,
            2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643,
            2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651,
            2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659,
            2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667,
            2130903668, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676,
            2130903677, 2130903678, 2130903679, 2130903680, 2130903682, 2130903683, 2130903684, 2130903685,
            2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903693, 2130903698, 2130903808,
            2130903812, 2130903817, 2130903821
    };
    /**
     * Nine entries: five lower-range ids, then four upper-range ones.
     */
    public final static int[] styleableZ2 = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130903375, 2130903380, 2130903813, 2130904023
    };
    public final static int[] styleablea3 = {
            16842931, 16842996, 16842997, 16843137
    };
    public final static int[] styleableb3 = {
            2130903575, 2130903579
    };
    public final static int[] styleablec3 = {
            16843436, 16843437
    };
    /**
     * Four consecutive ids, so entry k is 2130903109 + k.
     */
    public final static int[] styleabled3 = {
            2130903109, 2130903110, 2130903111, 2130903112
    };
    /**
     * Six consecutive ids, so entry k is 2130903767 + k for k from 0 to 5.
     */
    public final static int[] styleablee3 = {
            2130903767, 2130903768, 2130903769, 2130903770, 2130903771, 2130903772
    };
    public final static int[] styleablef3 = {
            16843296, 2130904029, 2130904030
    };
    /**
     * 21 entries; the lower-range ids at indexes 1 to 4 are also the first four entries of
     * styleableQ3.
     */
    public final static int[] styleablej3 = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903116, 2130903117, 2130903335,
            2130903416, 2130903551, 2130903553, 2130903554, 2130903555, 2130903557, 2130903558, 2130903969,
            2130904014, 2130904017, 2130904069, 2130904070
    };
    /**
     * Three entries, two of which also end styleableg1.
     */
    public final static int[] styleableD3 = {
            2130903199, 2130904010, 2130904033
    };
    /**
     * Ten entries, one lower-range id first.
     */
    public final static int[] styleableH3 = {
            16843277, 2130903360, 2130903361, 2130903362, 2130903363, 2130903879, 2130903955, 2130904328,
            2130904329, 2130904330
    };
    /**
     * The four lower-range ids at indexes 0 to 3 here sit at indexes 1 to 4 in styleablej3, a
     * one-step offset.
     */
    public final static int[] styleableQ3 = {
            16843191, 16843192, 16843193, 16843194, 2130903590, 2130903602, 2130903603, 2130903610,
            2130903611, 2130903615
    };
    /**
     * Thirteen entries; 2130904063, skipped by styleablet, appears here.
     */
    public final static int[] styleableb4 = {
            16843237, 2130903178, 2130903201, 2130903203, 2130903204, 2130903205, 2130903206, 2130903969,
            2130904014, 2130904017, 2130904063, 2130904069, 2130904070
    };
    /**
     * styleableh4 holds this array's first and last ids without the middle one, and styleableG5
     * holds only the last. So 2130904300 is at index 2 here, 1 in h4 and 0 in G5.
     */
    public final static int[] styleablec4 = {
            2130903173, 2130903193, 2130904300
    };
    public final static int[] styleableg4 = {
            2130903376, 2130903378, 2130903379, 2130903381, 2130903625
    };
    public final static int[] styleableh4 = {
            2130903173, 2130904300
    };
    /**
     * The pair 2130904014, 2130904017 recurs in many arrays, including styleableT, styleabler0,
     * styleablem2, styleablej3, styleableb4, styleableO4, styleableo5 and styleableC6, at
     * different positions in each.
     */
    public final static int[] styleablek4 = {
            2130904014, 2130904017
    };
    /**
     * Differs from styleabler4 only at index 0, so indexes 1 and 2 give the same ids in both
     * arrays.
     */
    public final static int[] styleablen4 = {
            16843958, 16844159, 2130903702
    };
    public final static int[] styleabler4 = {
            16842804, 16844159, 2130903702
    };
    public final static int[] styleablev4 = {
            2130903241, 2130903618
    };
    public final static int[] styleablew4 = {
            2130903725, 2130903727, 2130903873, 2130904078, 2130904251
    };
    /**
     * Six entries, all from the lower range.
     */
    public final static int[] styleableC4 = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    /**
     * 23 entries: thirteen lower-range ids at indexes 0 to 12, then ten upper-range ones.
     */
    public final static int[] styleableD4 = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903087, 2130903312,
            2130903557, 2130903558, 2130903882, 2130904021, 2130904271
    };
    public final static int[] styleableE4 = {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903944, 2130904071
    };
    /**
     * Six consecutive ids, so entry k is 2130903822 + k.
     */
    public final static int[] styleableF4 = {
            2130903822, 2130903823, 2130903824, 2130903825, 2130903826, 2130903827
    };
    public final static int[] styleableG4 = {
            2130903089, 2130903090, 2130903396, 2130903850, 2130903852, 2130903918, 2130903948, 2130903949,
            2130903950, 2130904288
    };
    public final static int[] styleableH4 = {
            2130903884, 2130903887
    };
    public final static int[] styleableI4 = {
            2130903094, 2130903348, 2130903627, 2130903828, 2130903851, 2130904025
    };
    public final static int[] styleableJ4 = {
            2130903364, 2130903628
    };
    /**
     * Three consecutive ids, 2130904141 through 2130904143.
     */
    public final static int[] styleableK4 = {
            2130904141, 2130904142, 2130904143
    };
    public final static int[] styleableL4 = {
            16843093, 16843097, 16843173, 2130903763, 2130904014
    };
    /**
     * Fourteen entries, all from the upper range.
     */
    public final static int[] styleableM4 = {
            2130903116, 2130903416, 2130903588, 2130903589, 2130903594, 2130903595, 2130903599, 2130903600,
            2130903601, 2130903613, 2130903614, 2130903615, 2130903623, 2130903814
    };
    public final static int[] styleableN4 = {
            2130903530, 2130903597, 2130903815, 2130903903, 2130903909
    };
    /**
     * 35 entries, indexes 0 to 34, four lower-range ids first.
     */
    public final static int[] styleableO4 = {
            16842931, 16842964, 16842973, 16843039, 2130903145, 2130903378, 2130903379, 2130903407,
            2130903416, 2130903530, 2130903589, 2130903591, 2130903593, 2130903594, 2130903595, 2130903596,
            2130903601, 2130903602, 2130903603, 2130903604, 2130903605, 2130903606, 2130903607, 2130903608,
            2130903612, 2130903615, 2130903616, 2130903814, 2130904014, 2130904017, 2130904072, 2130904073,
            2130904074, 2130904075, 2130904272
    };
    public final static int[] styleableP4 = {
            2130903238, 2130904140
    };
    /**
     * 19 entries, all from the upper range.
     */
    public final static int[] styleableQ4 = {
            2130903099, 2130903393, 2130903394, 2130903395, 2130903701, 2130903804, 2130903811, 2130903856,
            2130903877, 2130903889, 2130903970, 2130904046, 2130904047, 2130904048, 2130904049, 2130904050,
            2130904273, 2130904274, 2130904275
    };
    public final static int[] styleableR4 = {
            16843126, 16843465, 2130903891
    };
    public final static int[] styleableS4 = {
            2130904060
    };
    /**
     * Five entries; its 2130903669 is the id missing from styleableY2.
     */
    public final static int[] styleableT4 = {
            16842972, 16843551, 2130903669, 2130903851, 2130904309
    };
    /**
     * One entry, the same id as the middle entry of styleables1.
     */
    public final static int[] styleableU4 = {
            2130903795
    };
    public final static int[] styleableW4 = {
            2130903819, 2130904301
    };
    public final static int[] styleableX4 = {
            2130903902, 2130903908
    };
    /**
     * Twelve entries, three lower-range ids first.
     */
    public final static int[] styleableY4 = {
            16842948, 16842987, 16842993, 2130903474, 2130903475, 2130903476, 2130903477, 2130903478,
            2130903629, 2130903968, 2130904041, 2130904052
    };
    public final static int[] styleableZ4 = {
            2130903584
    };
    public final static int[] styleablea5 = {
            2130903135
    };
    /**
     * 17 entries, indexes 0 to 16.
     */
    public final static int[] styleablec5 = {
            16842970, 16843039, 16843296, 16843364, 2130903243, 2130903303, 2130903365, 2130903526,
            2130903559, 2130903626, 2130903951, 2130903952, 2130904001, 2130904002, 2130904076, 2130904085,
            2130904310
    };
    public final static int[] styleabled5 = {
            2130903330, 2130903331, 2130903332, 2130903333, 2130903334, 2130903336, 2130903337, 2130903338,
            2130903339, 2130903340
    };
    /**
     * Holds all seven ids 2130903319 to 2130903325 at indexes 0 to 6, so entry k is 2130903319 + k
     * there. It then ends with the recurring pair 2130904014, 2130904017 and two more ids.
     */
    public final static int[] styleableo5 = {
            2130903319, 2130903320, 2130903321, 2130903322, 2130903323, 2130903324, 2130903325, 2130904014,
            2130904017, 2130904069, 2130904070
    };
    /**
     * 22 entries: five lower-range ids, then seventeen upper-range ones.
     */
    public final static int[] styleablep5 = {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130903528, 2130903529, 2130903621, 2130903622,
            2130904233, 2130904234, 2130904235, 2130904236, 2130904237, 2130904241, 2130904242, 2130904243,
            2130904247, 2130904277, 2130904278, 2130904279, 2130904281
    };
    public final static int[] styleableq5 = {
            2130904036, 2130904037, 2130904038
    };
    public final static int[] styleabler5 = {
            16843039, 2130903076, 2130903091, 2130903113, 2130903116, 2130903117, 2130903416, 2130903805
    };
    public final static int[] styleableA5 = {
            16842930, 16843126, 16843131, 16843362, 2130903939
    };
    /**
     * Its second id, 2130903310, is also the first entry of styleableY7.
     */
    public final static int[] styleableB5 = {
            16842960, 2130903310
    };
    /**
     * Same contents as styleableh but a separate array object.
     */
    public final static int[] styleableC5 = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public final static int[] styleableD5 = {
            16843161
    };
    public final static int[] styleableE5 = {
            2130903366
    };
    /**
     * Fourteen entries, three lower-range ids first.
     */
    public final static int[] styleableF5 = {
            16843044, 16843045, 16843074, 2130904026, 2130904045, 2130904087, 2130904088, 2130904090,
            2130904238, 2130904239, 2130904240, 2130904276, 2130904283, 2130904284
    };
    public final static int[] styleableG5 = {
            2130904300
    };
    public final static int[] styleableH5 = {
            16842754, 16842994, 16843087
    };
    /**
     * 26 entries in ascending order. Entry k equals 2130904112 + k only for k up to 21. The gaps
     * at 2130904134 and 2130904136 shift later entries, so index 22 holds 2130904135 and index 23
     * holds 2130904137.
     */
    public final static int[] styleableL5 = {
            2130904112, 2130904113, 2130904114, 2130904115, 2130904116, 2130904117, 2130904118, 2130904119,
            2130904120, 2130904121, 2130904122, 2130904123, 2130904124, 2130904125, 2130904126, 2130904127,
            2130904128, 2130904129, 2130904130, 2130904131, 2130904132, 2130904133, 2130904135, 2130904137,
            2130904138, 2130904139
    };
    /**
     * Sixteen entries; its last four match the last four of styleableB, at indexes 12 to 15 here.
     */
    public final static int[] styleablem6 = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130903510, 2130903519, 2130904144, 2130904199
    };
    public final static int[] styleableA6 = {
            2130904194
    };
    /**
     * A long array with seven lower-range ids at indexes 0 to 6. The recurring pair 2130904014,
     * 2130904017 sits near its end.
     */
    public final static int[] styleableC6 = {
            16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903149, 2130903150,
            2130903151, 2130903152, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157, 2130903158,
            2130903159, 2130903341, 2130903342, 2130903343, 2130903344, 2130903345, 2130903346, 2130903422,
            2130903423, 2130903424, 2130903425, 2130903426, 2130903427, 2130903432, 2130903433, 2130903434,
            2130903435, 2130903436, 2130903437, 2130903438, 2130903451, 2130903532, 2130903533, 2130903534,
            2130903535, 2130903540, 2130903541, 2130903542, 2130903543, 2130903913, 2130903914, 2130903915,
            2130903916, 2130903917, 2130903932, 2130903933, 2130903934, 2130903941, 2130903942, 2130903943,
            2130904014, 2130904017, 2130904054, 2130904055, 2130904056, 2130904057, 2130904058, 2130904082,
            2130904083, 2130904084
    };
    public final static int[] styleableQ7 = {
            16842804, 2130903429, 2130903430
    };
    /**
     * 30 entries, indexes 0 to 29, two lower-range ids first.
     */
    public final static int[] styleableU7 = {
            16842927, 16843072, 2130903167, 2130903251, 2130903252, 2130903313, 2130903314, 2130903315,
            2130903316, 2130903317, 2130903318, 2130903724, 2130903726, 2130903806, 2130903814, 2130903871,
            2130903872, 2130903939, 2130904077, 2130904079, 2130904080, 2130904250, 2130904254, 2130904255,
            2130904256, 2130904257, 2130904258, 2130904259, 2130904261, 2130904262
    };
    public final static int[] styleableV7 = {
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903116
    };
    /**
     * Twelve entries: eleven lower-range ids and one upper-range id last.
     */
    public final static int[] styleableW7 = {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130904285
    };
    /**
     * Eleven entries, indexes 0 to 10.
     */
    public final static int[] styleableX7 = {
            16842960, 2130903106, 2130903306, 2130903307, 2130903411, 2130903628, 2130903848, 2130903918,
            2130904053, 2130904286, 2130904289
    };
    /**
     * Five entries starting with 2130903310, which is also index 1 of styleableB5.
     */
    public final static int[] styleableY7 = {
            2130903310, 2130903964, 2130903965, 2130903966, 2130903967
    };
    /**
     * Five entries, two lower-range ids first.
     */
    public final static int[] styleableZ7 = {
            16842752, 16842970, 2130903904, 2130903907, 2130904230
    };
    public final static int[] styleablea8 = {
            16842964, 2130903116, 2130903117
    };
    /**
     * One entry; only index 0 is in range.
     */
    public final static int[] styleableb8 = {
            16842948
    };
    /**
     * Three lower-range ids; only indexes 0 to 2 are valid.
     */
    public final static int[] styleablec8 = {
            16842960, 16842994, 16842995
    };

}
