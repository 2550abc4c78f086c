/*
 * Holds int position constants and int[] id arrays laid out the way Android's R.styleable is. Each
 * array lists ids in a fixed order. Each index or slot field names a zero-based position in one
 * array, so a lookup built from that array is read at that position. Every field is public static
 * and non-final. The six fields at the end take their values from the generated R.styleable
 * entries for MultiSelect and SingleSelect.
 */
package app.res;

import com.quarivo.mobilepro.R;

/**
 * Attribute index constants and the attribute id arrays they index into.
 */
public abstract class StyleableIds {

    /**
     * Index and slot fields are positions, not ids. A position means something only with the array
     * it was built for, and it must be below that array's length. For example, indexing the
     * one-entry styleableB at 1 throws ArrayIndexOutOfBoundsException.
     */
    public static int indexA = 1;

    /**
     * Suffixes do not follow value order. indexA1 is 11 while indexA2 is 8. indexA, indexB and
     * indexC run from 1 to 3, then indexG starts again at 0. Look a position up by its exact name.
     */
    public static int indexA1 = 11;

    public static int indexA2 = 8;

    public static int indexB = 2;

    public static int indexB2 = 9;

    public static int indexC = 3;

    public static int indexC2 = 10;

    public static int indexD2 = 12;

    public static int indexE2 = 17;

    /**
     * Many fields hold 0, among them indexF0, indexG, indexG1, indexH2, indexI1, indexM0, indexM1,
     * indexT0 and indexT1. Equal values do not link the fields, and reassigning one leaves the
     * others unchanged.
     */
    public static int indexF0 = 0;

    public static int indexF2 = 19;

    public static int indexG = 0;

    public static int indexG1 = 0;

    public static int indexH = 1;

    public static int indexH0 = 1;

    /**
     * No single offset converts one family into the other. indexH2 through indexQ2 sit one below
     * their unsuffixed partners (indexJ is 3, indexJ2 is 2). indexR2 through indexZ2 equal theirs
     * (indexR and indexR2 are both 11).
     */
    public static int indexH2 = 0;

    public static int indexI = 2;

    public static int indexI0 = 2;

    public static int indexI1 = 0;

    public static int indexI2 = 1;

    public static int indexJ = 3;

    public static int indexJ2 = 2;

    public static int indexK = 4;

    public static int indexK2 = 3;

    public static int indexL = 5;

    public static int indexL2 = 4;

    public static int indexM = 6;

    /**
     * indexM0 to indexO0 run 0 to 2, and indexT0 to indexZ0 run 0 to 6. The matching fields ending
     * in 1 hold the same values, for example indexW0 and indexW1 are both 3.
     */
    public static int indexM0 = 0;

    public static int indexM1 = 0;

    public static int indexM2 = 5;

    public static int indexN = 7;

    public static int indexN0 = 1;

    public static int indexN1 = 1;

    public static int indexN2 = 6;

    public static int indexO = 8;

    public static int indexO0 = 2;

    public static int indexO1 = 2;

    public static int indexO2 = 7;

    public static int indexP = 9;

    public static int indexP2 = 8;

    public static int indexQ = 10;

    public static int indexQ2 = 9;

    public static int indexR = 11;

    public static int indexR2 = 11;

    public static int indexS = 12;

    public static int indexS2 = 12;

    public static int indexT = 13;

    public static int indexT0 = 0;

    public static int indexT1 = 0;

    public static int indexT2 = 13;

    public static int indexU = 14;

    public static int indexU0 = 1;

    public static int indexU1 = 1;

    public static int indexU2 = 14;

    public static int indexV = 15;

    public static int indexV0 = 2;

    public static int indexV1 = 2;

    public static int indexV2 = 15;

    public static int indexW = 16;

    public static int indexW0 = 3;

    public static int indexW1 = 3;

    public static int indexW2 = 16;

    public static int indexX = 17;

    public static int indexX0 = 4;

    public static int indexX1 = 4;

    public static int indexX2 = 17;

    public static int indexY = 18;

    public static int indexY0 = 5;

    public static int indexY1 = 5;

    public static int indexY2 = 18;

    /**
     * indexZ, indexZ2 and indexF2 all hold 19, the highest index value. Any array they are used
     * with needs at least 20 entries.
     */
    public static int indexZ = 19;

    public static int indexZ0 = 6;

    public static int indexZ1 = 6;

    public static int indexZ2 = 19;

    /**
     * slotA0 to slotN0 climb from 20 to 33, one step per letter, and slotA3 to slotH3 repeat 20 to
     * 27. The top value, 33, is the last position of the 34-entry styleableGroupF and also fits
     * within the longer styleableV.
     */
    public static int slotA0 = 20;

    /**
     * slotA1 to slotI1 and slotA2 to slotI2 both run 7 to 15 in step. The run ending in 2
     * continues with slotJ2 at 16, up to slotR2 at 24.
     */
    public static int slotA1 = 7;

    public static int slotA2 = 7;

    public static int slotA3 = 20;

    public static int slotB0 = 21;

    public static int slotB1 = 8;

    public static int slotB2 = 8;

    public static int slotB3 = 21;

    public static int slotC0 = 22;

    public static int slotC1 = 9;

    public static int slotC2 = 9;

    public static int slotC3 = 22;

    public static int slotD0 = 23;

    public static int slotD1 = 10;

    public static int slotD2 = 10;

    public static int slotD3 = 23;

    public static int slotE0 = 24;

    public static int slotE1 = 11;

    public static int slotE2 = 11;

    public static int slotE3 = 24;

    public static int slotF0 = 25;

    public static int slotF1 = 12;

    public static int slotF2 = 12;

    public static int slotF3 = 25;

    public static int slotG0 = 26;

    public static int slotG1 = 13;

    public static int slotG2 = 13;

    public static int slotG3 = 26;

    /**
     * slotH to slotM run 0 to 5, and slotJ3 to slotL3 start again at 0. A value alone does not say
     * which array a slot belongs to.
     */
    public static int slotH = 0;

    public static int slotH0 = 27;

    public static int slotH1 = 14;

    public static int slotH2 = 14;

    public static int slotH3 = 27;

    public static int slotI = 1;

    public static int slotI0 = 28;

    public static int slotI1 = 15;

    public static int slotI2 = 15;

    public static int slotJ = 2;

    public static int slotJ0 = 29;

    public static int slotJ2 = 16;

    public static int slotJ3 = 0;

    public static int slotK = 3;

    public static int slotK0 = 30;

    public static int slotK2 = 17;

    public static int slotK3 = 1;

    public static int slotL = 4;

    public static int slotL0 = 31;

    public static int slotL2 = 18;

    public static int slotL3 = 2;

    public static int slotM = 5;

    public static int slotM0 = 32;

    public static int slotM2 = 19;

    public static int slotN0 = 33;

    public static int slotN2 = 20;

    public static int slotO2 = 21;

    /**
     * slotP0 to slotU0 run 0 to 5, and slotP1 to slotZ1 run 0 to 10. So slotW1 equals slotA1 at 7
     * although the two names follow different runs.
     */
    public static int slotP = 0;

    public static int slotP0 = 0;

    public static int slotP1 = 0;

    public static int slotP2 = 22;

    public static int slotQ = 1;

    public static int slotQ0 = 1;

    public static int slotQ1 = 1;

    public static int slotQ2 = 23;

    public static int slotR0 = 2;

    public static int slotR1 = 2;

    public static int slotR2 = 24;

    public static int slotS0 = 3;

    public static int slotS1 = 3;

    public static int slotT0 = 4;

    public static int slotT1 = 4;

    /**
     * slotT2 to slotZ2 run 0 to 7 but skip 4: slotW2 is 3 and slotX2 is 5, so no field in this run
     * names position 4.
     */
    public static int slotT2 = 0;

    public static int slotU0 = 5;

    public static int slotU1 = 5;

    public static int slotU2 = 1;

    public static int slotV1 = 6;

    public static int slotV2 = 2;

    public static int slotW1 = 7;

    public static int slotW2 = 3;

    public static int slotX1 = 8;

    public static int slotX2 = 5;

    public static int slotY1 = 9;

    public static int slotY2 = 6;

    /**
     * slotZ is 0 while slotZ1 is 10 and slotZ2 is 7. Fields sharing a letter are not related by
     * value.
     */
    public static int slotZ = 0;

    public static int slotZ1 = 10;

    public static int slotZ2 = 7;

    /**
     * Entries here are in ascending numeric order. Positions are counted from the start, so
     * inserting, removing or reordering an entry shifts every later position and changes what the
     * index fields read.
     */
    public static int[] styleableA = new int[] { 2130968639, 2130968640, 2130968641, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968850, 2130968902, 2130968903, 2130968957, 2130969072, 2130969077, 2130969083, 2130969084, 2130969086, 2130969104, 2130969114, 2130969248, 2130969308, 2130969348, 2130969352, 2130969353, 2130969543, 2130969546, 2130969644, 2130969654 };

    /**
     * A one-entry array, so 0 is its only valid index. The same id also opens styleableA0 and
     * styleableQ0.
     */
    public static int[] styleableB = new int[] { 16842931 };

    public static int[] styleableC = new int[] { 16843071 };

    /**
     * Sharing an id does not mean sharing a position. 2130969072 sits at index 3 here but at index
     * 13 in styleableA.
     */
    public static int[] styleableD = new int[] { 2130968639, 2130968640, 2130968776, 2130969072, 2130969546, 2130969654 };

    public static int[] styleableE = new int[] { 2130968992, 2130969105 };

    public static int[] styleableF = new int[] { 16842994, 2130968688, 2130968689, 2130969219, 2130969220, 2130969303, 2130969467, 2130969468 };

    public static int[] styleableG = new int[] { 16842964, 16843919, 16844096, 2130968957, 2130968993, 2130969211 };

    /**
     * Its four entries equal AttrIds.attrIdK through attrIdN in order, so position 2 holds the
     * same id as attrIdM. Changing either file does not update the other.
     */
    public static int[] styleableN = new int[] { 2130969533, 2130969534, 2130969535, 2130969536 };

    public static int[] styleableO = new int[] { 2130969207, 2130969208 };

    public static int[] styleableR = new int[] { 16843033, 2130969527, 2130969642, 2130969643 };

    public static int[] styleableS = new int[] { 16843074, 2130969639, 2130969640, 2130969641 };

    public static int[] styleableT = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };

    public static int[] styleableU = new int[] { 16842804, 2130968633, 2130968634, 2130968635, 2130968636, 2130968637, 2130968941, 2130968942, 2130968943, 2130968944, 2130968946, 2130968947, 2130968948, 2130968949, 2130968958, 2130969021, 2130969043, 2130969053, 2130969124, 2130969213, 2130969591, 2130969624 };

    /**
     * By far the longest array in this class. It includes the ids held by AttrIds.attrIdD and
     * attrIdF.
     */
    public static int[] styleableV = new int[] { 16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968632, 2130968659, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968691, 2130968692, 2130968732, 2130968737, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968793, 2130968817, 2130968899, 2130968900, 2130968901, 2130968904, 2130968906, 2130968951, 2130968952, 2130968954, 2130968955, 2130968956, 2130969083, 2130969099, 2130969215, 2130969216, 2130969217, 2130969218, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969328, 2130969329, 2130969330, 2130969347, 2130969349, 2130969366, 2130969367, 2130969368, 2130969369, 2130969456, 2130969457, 2130969458, 2130969459, 2130969498, 2130969499, 2130969558, 2130969602, 2130969603, 2130969604, 2130969605, 2130969607, 2130969608, 2130969609, 2130969610, 2130969618, 2130969620, 2130969656, 2130969657, 2130969658, 2130969659, 2130969735, 2130969749, 2130969750, 2130969751, 2130969752, 2130969753, 2130969754, 2130969755, 2130969756, 2130969757, 2130969758 };

    /**
     * 2130968642 opens this array and styleableD0. It sits at position 4 in styleableS0 and at
     * position 1 in styleableO3.
     */
    public static int[] styleableW = new int[] { 2130968642, 2130969001, 2130969002, 2130969003, 2130969004, 2130969078 };

    public static int[] styleableX = new int[] { 2130968957, 2130969108, 2130969110, 2130969112, 2130969113, 2130969117, 2130969118, 2130969119, 2130969123, 2130969276 };

    public static int[] styleableY = new int[] { 2130968650, 2130968651, 2130968653, 2130968654 };

    public static int[] styleableGroupD = new int[] { 2130968619 };

    public static int[] styleableGroupE = new int[] { 16843071, 16843072, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814 };

    /**
     * Exactly 34 entries, positions 0 to 33. It begins with the same id as styleableT, styleableU
     * and styleableI3.
     */
    public static int[] styleableGroupF = new int[] { 16842804, 16842923, 16843039, 16843087, 16843237, 2130968734, 2130968735, 2130968736, 2130968738, 2130968739, 2130968740, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968752, 2130968753, 2130968754, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130969076, 2130969087, 2130969091, 2130969410, 2130969464, 2130969621, 2130969629 };

    public static int[] styleableO0 = new int[] { 2130968733, 2130968748, 2130968749, 2130968750, 2130969469, 2130969470 };

    public static int[] styleableV0 = new int[] { 2130968779, 2130968780, 2130968815, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969451, 2130969453, 2130969538, 2130969644, 2130969645, 2130969655 };

    public static int[] styleableW0 = new int[] { 2130969137, 2130969138 };

    public static int[] styleableX0 = new int[] { 16843173, 16843551, 16844359, 2130968620, 2130969122 };

    public static int[] styleableY0 = new int[] { 16843015, 2130968686, 2130968693, 2130968694 };

    public static int[] styleableZ0 = new int[] { 2130969121, 2130969537 };

    public static int[] styleableA0 = new int[] { 16842931, 2130969133, 2130969134, 2130969136, 2130969185, 2130969196, 2130969197 };

    /**
     * The first entry equals AttrIds.attrIdA. These two entries also open styleableK1, in the same
     * order.
     */
    public static int[] styleableB0 = new int[] { 2130968662, 2130968663 };

    public static int[] styleableC0 = new int[] { 2130968628, 2130968629, 2130968645, 2130968781, 2130968945, 2130969057, 2130969497, 2130969635 };

    public static int[] styleableD0 = new int[] { 2130968642, 2130968643, 2130968658, 2130968957, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969076, 2130969085, 2130969271, 2130969351, 2130969410, 2130969464, 2130969732 };

    public static int[] styleableE0 = new int[] { 2130968649 };

    public static int[] styleableG0 = new int[] { 16842927, 2130969115, 2130969214 };

    public static int[] styleableJ0 = new int[] { 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051 };

    public static int[] styleableK0 = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969042, 2130969052, 2130969053, 2130969054, 2130969705 };

    public static int[] styleableL0 = new int[] { 16843017, 16843264, 2130969055 };

    public static int[] styleableP0 = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968903, 2130968905, 2130969275, 2130969463 };

    public static int[] styleableQ0 = new int[] { 16842931, 16842996, 16842997, 16843137 };

    public static int[] styleableR0 = new int[] { 16843436, 16843437 };

    public static int[] styleableS0 = new int[] { 16843191, 16843192, 16843193, 16843194, 2130968642, 2130968643, 2130968819, 2130969086, 2130969088, 2130969089, 2130969090, 2130969092, 2130969093, 2130969410, 2130969539, 2130969540 };

    /**
     * Holds the same two ids as the last two entries of styleableS0. There they sit at positions
     * 14 and 15 instead of 0 and 1.
     */
    public static int[] styleableJ1 = new int[] { 2130969539, 2130969540 };

    /**
     * Contains eleven of the sixteen literal AttrIds values: attrIdA to attrIdI, attrIdO and
     * attrIdP. attrIdJ appears with attrIdI in styleableK1b, and attrIdK to attrIdN form
     * styleableN.
     */
    public static int[] styleableK1 = new int[] { 2130968662, 2130968663, 2130968741, 2130968751, 2130968755, 2130968782, 2130968783, 2130968789, 2130968790, 2130968792, 2130968956, 2130969022, 2130969265, 2130969266, 2130969309, 2130969452, 2130969494, 2130969582, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969601, 2130969606, 2130969611, 2130969612, 2130969623 };

    public static int[] styleableL1 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };

    public static int[] styleableM1 = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968613, 2130968621, 2130968803, 2130969092, 2130969093, 2130969314, 2130969462, 2130969660 };

    public static int[] styleableN1 = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969350, 2130969541 };

    public static int[] styleableO1 = new int[] { 16842964, 16842973, 16843039, 2130968957, 2130969071, 2130969108, 2130969109, 2130969111, 2130969113, 2130969116, 2130969119, 2130969276 };

    public static int[] styleableB1 = new int[] { 16843126, 16843465, 2130969322 };

    public static int[] styleableC1 = new int[] { 2130969531 };

    public static int[] styleableD1 = new int[] { 2130969324, 2130969327 };

    public static int[] styleableE1 = new int[] { 16842948, 16842987, 16842993, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969132, 2130969409, 2130969496, 2130969528 };

    public static int[] styleableF1 = new int[] { 2130969106 };

    public static int[] styleableH1 = new int[] { 2130968652 };

    /**
     * A separate field from styleableJ1 despite the similar name, and the two share no entries.
     */
    public static int[] styleableJ1b = new int[] { 16842970, 16843039, 16843296, 16843364, 2130968769, 2130968794, 2130968856, 2130969058, 2130969094, 2130969129, 2130969363, 2130969364, 2130969454, 2130969455, 2130969542, 2130969547, 2130969741 };

    /**
     * Holds the ids of AttrIds.attrIdI and attrIdJ at positions 0 and 1.
     */
    public static int[] styleableK1b = new int[] { 2130969494, 2130969495 };

    public static int[] styleableL1b = new int[] { 16843039, 2130968957, 2130969268 };

    public static int[] styleableP1 = new int[] { 16842927, 16842930, 16843071, 16843072, 16843126, 16843131, 16843362, 2130969348, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521 };

    public static int[] styleableQ1 = new int[] { 16843044, 16843045, 16843074, 2130969466, 2130969500, 2130969556, 2130969557, 2130969559, 2130969636, 2130969637, 2130969638, 2130969694, 2130969695, 2130969696 };

    public static int[] styleableR1 = new int[] { 16842754, 16842994, 16843087 };

    public static int[] styleableS1 = new int[] { 2130969560, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969583, 2130969584, 2130969585 };

    /**
     * Unrelated to the int field indexS2 despite the shared suffix. It includes 2130969043,
     * 2130969053, 2130969591 and 2130969624, which styleableU also holds at other positions.
     */
    public static int[] styleableS2 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843660, 16843692, 16843869, 16843958, 16843959, 16844165, 2130969043, 2130969053, 2130969591, 2130969624, 2130969706 };

    public static int[] styleableG2 = new int[] { 16842906, 16843088, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968820, 2130968821, 2130968822, 2130968823, 2130968961, 2130968962, 2130969073, 2130969074, 2130969075, 2130969080, 2130969081, 2130969082, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335 };

    public static int[] styleableI3 = new int[] { 16842804, 2130968959, 2130968960 };

    public static int[] styleableM3 = new int[] { 16842927, 16843072, 2130968687, 2130968777, 2130968778, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130969248, 2130969249, 2130969269, 2130969276, 2130969306, 2130969307, 2130969348, 2130969543, 2130969544, 2130969545, 2130969644, 2130969646, 2130969647, 2130969648, 2130969649, 2130969650, 2130969651, 2130969652, 2130969653 };

    public static int[] styleableN3 = new int[] { 16842752, 16842851, 16842879, 16842964, 16842965, 16842966, 16842967, 16842968, 16842969, 16842970, 16842972, 16842976, 16843033, 16843071, 16843072, 16843285, 16843432, 16843433, 16843434, 16843685, 16843696, 16843697, 16843698, 16843699, 16843700, 16843840, 16843883, 16843884, 2130969325, 2130969326, 2130969634 };

    public static int[] styleableO3 = new int[] { 16842964, 2130968642, 2130968643 };

    public static int[] styleableP3 = new int[] { 16842960, 16842994, 16842995 };

    /**
     * Points at the same array object as R.styleable.MultiSelect, not a copy, so element writes
     * through either name are seen by both. Reassigning this field does not change R.
     */
    public static int[] MultiSelect = R.styleable.MultiSelect;

    /**
     * An int copied from the generated constant when the class initializes. It is a position in
     * MultiSelect, not in any of the literal arrays above.
     */
    public static int MultiSelect_hint = R.styleable.MultiSelect_hint;

    public static int MultiSelect_filterEnabled = R.styleable.MultiSelect_filterEnabled;

    /**
     * Shares one array object with R.styleable.SingleSelect, in the same way as MultiSelect.
     */
    public static int[] SingleSelect = R.styleable.SingleSelect;

    /**
     * SingleSelect_inputHint and SingleSelect_text are positions in SingleSelect, not in
     * MultiSelect.
     */
    public static int SingleSelect_inputHint = R.styleable.SingleSelect_inputHint;

    public static int SingleSelect_text = R.styleable.SingleSelect_text;
}
