/*
 * Holds a fixed table of public static data: 376 int fields, value1 to value376, each set to a
 * number from 0 to 44, followed by 73 int arrays, styleable1 to styleable73. The class has no
 * methods and computes nothing; being abstract, it cannot be instantiated directly, so its members
 * are reached through the class name. Every field is initialized in the order written when the
 * class is first initialized, and from then on all readers share the single copy of each field and
 * each array. None of the fields is final, so any code can reassign them or write into the arrays,
 * and every other reader sees the change.
 */
package app.resources;

/**
 *
 * <p>Resource Ids File</p>
 *
 *
 */
public abstract class ResourceIds {
	/**
	 * These int fields are not final, so they are not constant expressions: other classes read the
	 * current value at run time rather than a copy fixed at compile time, and an assignment
	 * anywhere changes what every later reader gets. Many values repeat across fields, so a value
	 * alone does not identify a field.
	 */
	public static int value1 = 4;
	public static int value2 = 1;
	/**
	 * value3 and value4 both hold 16 but are separate variables, so setting one leaves the other
	 * unchanged. The same holds for the later adjacent pairs with equal values, such as value10
	 * and value11 at 17, value18 and value19 at 18, and value26 and value27 at 19.
	 */
	public static int value3 = 16;
	public static int value4 = 16;
	public static int value5 = 14;
	public static int value6 = 2;
	public static int value7 = 6;
	public static int value8 = 5;
	public static int value9 = 2;
	public static int value10 = 17;
	public static int value11 = 17;
	public static int value12 = 15;
	public static int value13 = 3;
	public static int value14 = 7;
	/**
	 * Zero is an ordinary value here, held by many fields such as value15, value31 and value36;
	 * nothing in this class treats it as unset or special.
	 */
	public static int value15 = 0;
	public static int value16 = 6;
	public static int value17 = 3;
	public static int value18 = 18;
	public static int value19 = 18;
	public static int value20 = 21;
	public static int value21 = 4;
	public static int value22 = 8;
	public static int value23 = 1;
	public static int value24 = 7;
	public static int value25 = 4;
	public static int value26 = 19;
	public static int value27 = 19;
	public static int value28 = 5;
	public static int value29 = 9;
	public static int value30 = 2;
	public static int value31 = 0;
	public static int value32 = 8;
	public static int value33 = 5;
	public static int value34 = 20;
	public static int value35 = 20;
	public static int value36 = 0;
	public static int value37 = 6;
	public static int value38 = 10;
	public static int value39 = 3;
	public static int value40 = 1;
	public static int value41 = 9;
	public static int value42 = 6;
	public static int value43 = 22;
	public static int value44 = 21;
	public static int value45 = 1;
	public static int value46 = 7;
	public static int value47 = 11;
	public static int value48 = 4;
	public static int value49 = 2;
	public static int value50 = 10;
	public static int value51 = 23;
	public static int value52 = 22;
	public static int value53 = 2;
	public static int value54 = 8;
	public static int value55 = 12;
	public static int value56 = 5;
	public static int value57 = 3;
	public static int value58 = 11;
	public static int value59 = 23;
	public static int value60 = 3;
	public static int value61 = 9;
	public static int value62 = 6;
	public static int value63 = 4;
	public static int value64 = 12;
	public static int value65 = 0;
	public static int value66 = 24;
	public static int value67 = 4;
	public static int value68 = 10;
	public static int value69 = 7;
	public static int value70 = 5;
	public static int value71 = 13;
	public static int value72 = 0;
	public static int value73 = 1;
	public static int value74 = 25;
	public static int value75 = 5;
	public static int value76 = 11;
	public static int value77 = 6;
	public static int value78 = 14;
	public static int value79 = 1;
	public static int value80 = 2;
	public static int value81 = 26;
	public static int value82 = 6;
	public static int value83 = 12;
	public static int value84 = 0;
	public static int value85 = 7;
	public static int value86 = 15;
	public static int value87 = 2;
	public static int value88 = 3;
	public static int value89 = 27;
	public static int value90 = 7;
	public static int value91 = 13;
	public static int value92 = 1;
	public static int value93 = 8;
	public static int value94 = 16;
	public static int value95 = 3;
	public static int value96 = 4;
	public static int value97 = 28;
	public static int value98 = 8;
	public static int value99 = 14;
	public static int value100 = 2;
	public static int value101 = 9;
	public static int value102 = 4;
	public static int value103 = 5;
	public static int value104 = 9;
	public static int value105 = 15;
	public static int value106 = 3;
	public static int value107 = 10;
	public static int value108 = 5;
	public static int value109 = 6;
	public static int value110 = 10;
	public static int value111 = 4;
	public static int value112 = 11;
	public static int value113 = 6;
	public static int value114 = 7;
	public static int value115 = 11;
	public static int value116 = 5;
	public static int value117 = 12;
	public static int value118 = 0;
	public static int value119 = 7;
	public static int value120 = 8;
	public static int value121 = 0;
	public static int value122 = 12;
	public static int value123 = 6;
	public static int value124 = 13;
	public static int value125 = 1;
	public static int value126 = 8;
	public static int value127 = 9;
	public static int value128 = 1;
	public static int value129 = 13;
	public static int value130 = 1;
	public static int value131 = 7;
	public static int value132 = 14;
	public static int value133 = 2;
	public static int value134 = 9;
	public static int value135 = 10;
	public static int value136 = 3;
	public static int value137 = 14;
	public static int value138 = 2;
	public static int value139 = 8;
	public static int value140 = 15;
	public static int value141 = 3;
	public static int value142 = 10;
	public static int value143 = 11;
	public static int value144 = 4;
	public static int value145 = 15;
	public static int value146 = 3;
	public static int value147 = 9;
	public static int value148 = 16;
	public static int value149 = 4;
	public static int value150 = 11;
	public static int value151 = 12;
	public static int value152 = 5;
	public static int value153 = 16;
	public static int value154 = 4;
	public static int value155 = 10;
	public static int value156 = 17;
	public static int value157 = 5;
	public static int value158 = 12;
	public static int value159 = 13;
	public static int value160 = 6;
	public static int value161 = 17;
	public static int value162 = 5;
	public static int value163 = 11;
	public static int value164 = 18;
	public static int value165 = 6;
	public static int value166 = 13;
	public static int value167 = 14;
	public static int value168 = 7;
	public static int value169 = 18;
	public static int value170 = 6;
	public static int value171 = 12;
	public static int value172 = 19;
	public static int value173 = 7;
	public static int value174 = 14;
	public static int value175 = 15;
	public static int value176 = 8;
	public static int value177 = 19;
	public static int value178 = 7;
	public static int value179 = 13;
	public static int value180 = 20;
	public static int value181 = 8;
	public static int value182 = 15;
	public static int value183 = 16;
	public static int value184 = 9;
	public static int value185 = 20;
	public static int value186 = 8;
	public static int value187 = 14;
	public static int value188 = 21;
	public static int value189 = 9;
	public static int value190 = 16;
	public static int value191 = 17;
	public static int value192 = 10;
	public static int value193 = 21;
	public static int value194 = 10;
	public static int value195 = 15;
	public static int value196 = 22;
	public static int value197 = 10;
	public static int value198 = 17;
	public static int value199 = 18;
	public static int value200 = 22;
	public static int value201 = 11;
	public static int value202 = 16;
	public static int value203 = 23;
	public static int value204 = 11;
	public static int value205 = 18;
	public static int value206 = 19;
	public static int value207 = 24;
	public static int value208 = 12;
	public static int value209 = 17;
	public static int value210 = 24;
	public static int value211 = 12;
	public static int value212 = 19;
	public static int value213 = 20;
	public static int value214 = 0;
	public static int value215 = 26;
	public static int value216 = 13;
	public static int value217 = 18;
	public static int value218 = 25;
	public static int value219 = 13;
	public static int value220 = 20;
	public static int value221 = 21;
	public static int value222 = 1;
	public static int value223 = 27;
	public static int value224 = 14;
	public static int value225 = 19;
	public static int value226 = 26;
	public static int value227 = 14;
	public static int value228 = 22;
	public static int value229 = 2;
	public static int value230 = 28;
	public static int value231 = 15;
	public static int value232 = 27;
	public static int value233 = 15;
	public static int value234 = 0;
	public static int value235 = 23;
	public static int value236 = 3;
	public static int value237 = 29;
	public static int value238 = 16;
	public static int value239 = 28;
	public static int value240 = 16;
	public static int value241 = 1;
	public static int value242 = 24;
	public static int value243 = 4;
	public static int value244 = 30;
	public static int value245 = 17;
	public static int value246 = 25;
	public static int value247 = 5;
	public static int value248 = 31;
	public static int value249 = 18;
	public static int value250 = 6;
	public static int value251 = 0;
	public static int value252 = 26;
	public static int value253 = 6;
	public static int value254 = 32;
	public static int value255 = 19;
	public static int value256 = 7;
	public static int value257 = 1;
	public static int value258 = 27;
	public static int value259 = 7;
	public static int value260 = 33;
	public static int value261 = 20;
	/**
	 * The values jump here from 34 in value267 to 37; no field in the class holds 35 or 36.
	 */
	public static int value262 = 0;
	public static int value263 = 8;
	public static int value264 = 0;
	public static int value265 = 28;
	public static int value266 = 8;
	public static int value267 = 34;
	public static int value268 = 21;
	public static int value269 = 1;
	public static int value270 = 9;
	public static int value271 = 1;
	public static int value272 = 37;
	public static int value273 = 22;
	public static int value274 = 2;
	public static int value275 = 10;
	public static int value276 = 2;
	public static int value277 = 0;
	public static int value278 = 0;
	public static int value279 = 38;
	public static int value280 = 23;
	public static int value281 = 3;
	public static int value282 = 11;
	public static int value283 = 3;
	public static int value284 = 2;
	public static int value285 = 1;
	public static int value286 = 39;
	public static int value287 = 24;
	public static int value288 = 4;
	public static int value289 = 12;
	public static int value290 = 4;
	public static int value291 = 3;
	public static int value292 = 2;
	public static int value293 = 40;
	public static int value294 = 25;
	public static int value295 = 5;
	public static int value296 = 13;
	public static int value297 = 2;
	public static int value298 = 5;
	public static int value299 = 4;
	public static int value300 = 3;
	public static int value301 = 41;
	public static int value302 = 26;
	public static int value303 = 0;
	public static int value304 = 9;
	public static int value305 = 14;
	public static int value306 = 6;
	public static int value307 = 5;
	public static int value308 = 4;
	public static int value309 = 42;
	public static int value310 = 27;
	public static int value311 = 1;
	public static int value312 = 10;
	/**
	 * value323 holds 44, the largest value of any int field; the smallest is 0.
	 */
	public static int value313 = 7;
	public static int value314 = 6;
	public static int value315 = 5;
	public static int value316 = 43;
	public static int value317 = 2;
	public static int value318 = 11;
	public static int value319 = 0;
	public static int value320 = 8;
	public static int value321 = 8;
	public static int value322 = 6;
	public static int value323 = 44;
	public static int value324 = 3;
	public static int value325 = 15;
	public static int value326 = 1;
	public static int value327 = 9;
	public static int value328 = 9;
	public static int value329 = 7;
	public static int value330 = 4;
	public static int value331 = 16;
	public static int value332 = 2;
	public static int value333 = 10;
	public static int value334 = 10;
	public static int value335 = 8;
	public static int value336 = 0;
	public static int value337 = 0;
	public static int value338 = 5;
	public static int value339 = 17;
	public static int value340 = 3;
	public static int value341 = 11;
	public static int value342 = 11;
	public static int value343 = 9;
	public static int value344 = 1;
	public static int value345 = 6;
	public static int value346 = 18;
	public static int value347 = 0;
	public static int value348 = 4;
	public static int value349 = 12;
	public static int value350 = 12;
	public static int value351 = 10;
	public static int value352 = 0;
	public static int value353 = 2;
	public static int value354 = 7;
	public static int value355 = 19;
	public static int value356 = 1;
	public static int value357 = 5;
	public static int value358 = 13;
	public static int value359 = 13;
	public static int value360 = 11;
	public static int value361 = 3;
	public static int value362 = 20;
	public static int value363 = 2;
	public static int value364 = 14;
	public static int value365 = 14;
	/**
	 * value376 is the last int field; the array fields below are created after all the int fields,
	 * in the order written.
	 */
	public static int value366 = 12;
	public static int value367 = 0;
	public static int value368 = 4;
	public static int value369 = 21;
	public static int value370 = 3;
	public static int value371 = 0;
	public static int value372 = 15;
	public static int value373 = 15;
	public static int value374 = 13;
	public static int value375 = 1;
	public static int value376 = 5;
	/**
	 * Each array is created once during class initialization and shared by reference, so writing
	 * an element, for example styleable1[0] = 0, changes it for every reader. styleable1 has 29
	 * entries, valid indices 0 to 28. Its entries are in ascending order, as in every array in
	 * this class.
	 */
	public static int[] styleable1 = new int[] {
		2130968639, 2130968640, 2130968641, 2130968804, 2130968805,
		2130968806, 2130968807, 2130968808, 2130968809, 2130968850,
		2130968902, 2130968903, 2130968957, 2130969072, 2130969077,
		2130969083, 2130969084, 2130969086, 2130969104, 2130969114,
		2130969248, 2130969308, 2130969348, 2130969352, 2130969353,
		2130969543, 2130969546, 2130969644, 2130969654
	};
	/**
	 * styleable2 has a single entry, so only index 0 is valid; its value 16842931 is also the
	 * first entry of styleable25 and styleable38.
	 */
	public static int[] styleable2 = new int[] {
		16842931
	};
	/**
	 * Its one value, 16843071, also occurs in styleable19, styleable57, styleable64 and
	 * styleable70.
	 */
	public static int[] styleable3 = new int[] {
		16843071
	};
	/**
	 * styleable4 has length 0: a loop over it runs no iterations and any index access throws
	 * ArrayIndexOutOfBoundsException. It is still a real array object, not null, so reading its
	 * length is valid.
	 */
	public static int[] styleable4 = new int[] {
	};
	/**
	 * Five of its six entries also occur in styleable1; only 2130968776 does not.
	 */
	public static int[] styleable5 = new int[] {
		2130968639, 2130968640, 2130968776, 2130969072, 2130969546,
		2130969654
	};
	public static int[] styleable6 = new int[] {
		2130968992, 2130969105
	};
	/**
	 * Arrays that mix eight-digit and ten-digit values always list the eight-digit ones first,
	 * which follows from the ascending order; here one eight-digit value is followed by seven
	 * ten-digit ones.
	 */
	public static int[] styleable7 = new int[] {
		16842994, 2130968688, 2130968689, 2130969219, 2130969220,
		2130969303, 2130969467, 2130969468
	};
	/**
	 * styleable8 and styleable58 hold the same six values in the same order but are two separate
	 * array objects: styleable8 == styleable58 is false, Arrays.equals on them is true, and
	 * writing into one leaves the other unchanged.
	 */
	public static int[] styleable8 = new int[] {
		16843036, 16843156, 16843157, 16843158, 16843532,
		16843533
	};
	/**
	 * Its second value, 16843161, also begins styleable10 and is the only entry of styleable59.
	 */
	public static int[] styleable9 = new int[] {
		16842960, 16843161
	};
	public static int[] styleable10 = new int[] {
		16843161, 16843849, 16843850, 16843851
	};
	public static int[] styleable11 = new int[] {
		16843033, 2130969527, 2130969642, 2130969643
	};
	public static int[] styleable12 = new int[] {
		16843074, 2130969639, 2130969640, 2130969641
	};
	/**
	 * All seven entries are eight-digit values; the first, 16842804, also begins styleable14 and
	 * styleable62 and is the only entry of styleable65.
	 */
	public static int[] styleable13 = new int[] {
		16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
	};
	/**
	 * 22 entries, indices 0 to 21; four of them, 2130969043, 2130969053, 2130969591 and
	 * 2130969624, also occur in styleable63.
	 */
	public static int[] styleable14 = new int[] {
		16842804, 2130968633, 2130968634, 2130968635, 2130968636,
		2130968637, 2130968941, 2130968942, 2130968943, 2130968944,
		2130968946, 2130968947, 2130968948, 2130968949, 2130968958,
		2130969021, 2130969043, 2130969053, 2130969124, 2130969213,
		2130969591, 2130969624
	};
	/**
	 * styleable15 is the longest array in the class, with 127 entries and valid indices 0 to 126;
	 * two eight-digit values come first, then 125 ten-digit ones.
	 */
	public static int[] styleable15 = new int[] {
		16842839, 16842926, 2130968579, 2130968580, 2130968581,
		2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
		2130968587, 2130968588, 2130968589, 2130968590, 2130968591,
		2130968593, 2130968594, 2130968595, 2130968596, 2130968597,
		2130968598, 2130968599, 2130968600, 2130968601, 2130968602,
		2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
		2130968608, 2130968609, 2130968610, 2130968611, 2130968614,
		2130968615, 2130968616, 2130968617, 2130968618, 2130968632,
		2130968659, 2130968681, 2130968682, 2130968683, 2130968684,
		2130968685, 2130968691, 2130968692, 2130968732, 2130968737,
		2130968782, 2130968783, 2130968784, 2130968785, 2130968786,
		2130968787, 2130968788, 2130968789, 2130968790, 2130968793,
		2130968817, 2130968899, 2130968900, 2130968901, 2130968904,
		2130968906, 2130968951, 2130968952, 2130968954, 2130968955,
		2130968956, 2130969083, 2130969099, 2130969215, 2130969216,
		2130969217, 2130969218, 2130969221, 2130969222, 2130969223,
		2130969224, 2130969225, 2130969226, 2130969227, 2130969228,
		2130969229, 2130969328, 2130969329, 2130969330, 2130969347,
		2130969349, 2130969366, 2130969367, 2130969368, 2130969369,
		2130969456, 2130969457, 2130969458, 2130969459, 2130969498,
		2130969499, 2130969558, 2130969602, 2130969603, 2130969604,
		2130969605, 2130969607, 2130969608, 2130969609, 2130969610,
		2130969618, 2130969620, 2130969656, 2130969657, 2130969658,
		2130969659, 2130969735, 2130969749, 2130969750, 2130969751,
		2130969752, 2130969753, 2130969754, 2130969755, 2130969756,
		2130969757, 2130969758
	};
	/**
	 * All eight entries are eight-digit; its last two, 16843436 and 16843437, are exactly the
	 * contents of styleable40.
	 */
	public static int[] styleable16 = new int[] {
		16843122, 16843124, 16843126, 16843362, 16843363, 16843395,
		16843436, 16843437
	};
	public static int[] styleable17 = new int[] {
		16842997, 2130968674, 2130968675, 2130968676, 2130968677,
		2130968678, 2130968679, 2130968680
	};
	public static int[] styleable18 = new int[] {
		2130968619
	};
	/**
	 * 13 entries; it opens with 16843071 and 16843072, the same pair that appears in styleable57,
	 * styleable64 and styleable70.
	 */
	public static int[] styleable19 = new int[] {
		16843071, 16843072, 2130968703, 2130968704, 2130968705,
		2130968706, 2130968707, 2130968708, 2130968810, 2130968811,
		2130968812, 2130968813, 2130968814
	};
	/**
	 * The eight entries run through consecutive values 2130968720 to 2130968727 with no gaps.
	 */
	public static int[] styleable20 = new int[] {
		2130968720, 2130968721, 2130968722, 2130968723, 2130968724,
		2130968725, 2130968726, 2130968727
	};
	/**
	 * 20 entries; the last three, 2130969356, 2130969357 and 2130969359, also end styleable39 and
	 * fall within styleable47.
	 */
	public static int[] styleable21 = new int[] {
		2130968824, 2130968825, 2130968826, 2130968827, 2130968828,
		2130968829, 2130968830, 2130968831, 2130968832, 2130968833,
		2130968834, 2130968835, 2130968836, 2130968837, 2130968838,
		2130968839, 2130968840, 2130969356, 2130969357, 2130969359
	};
	/**
	 * Its first value, 16843173, is also the first entry of styleable35.
	 */
	public static int[] styleable22 = new int[] {
		16843173, 16843551, 16844359, 2130968620, 2130969122
	};
	public static int[] styleable23 = new int[] {
		16843015, 2130968686, 2130968693, 2130968694
	};
	public static int[] styleable24 = new int[] {
		2130969121, 2130969537
	};
	/**
	 * Seven entries, starting with 16842931, the value held alone by styleable2.
	 */
	public static int[] styleable25 = new int[] {
		16842931, 2130969133, 2130969134, 2130969136, 2130969185,
		2130969196, 2130969197
	};
	/**
	 * 25 entries: five consecutive eight-digit values, then ten-digit runs with gaps, for example
	 * 2130968912 is followed by 2130968919.
	 */
	public static int[] styleable26 = new int[] {
		16842965, 16842966, 16842967, 16842968, 16842969,
		2130968907, 2130968908, 2130968909, 2130968910, 2130968911,
		2130968912, 2130968919, 2130968920, 2130968921, 2130968922,
		2130968923, 2130968924, 2130968925, 2130968926, 2130968928,
		2130968929, 2130968930, 2130968931, 2130968933, 2130968934
	};
	/**
	 * Its values, 2130968913 to 2130968918 and 2130968927, all fall in gaps of styleable26 and
	 * none of them appears there.
	 */
	public static int[] styleable27 = new int[] {
		2130968913, 2130968914, 2130968915, 2130968916, 2130968917,
		2130968918, 2130968927
	};
	/**
	 * 34 entries, indices 0 to 33: two eight-digit values followed by 32 ten-digit ones with small
	 * gaps.
	 */
	public static int[] styleable28 = new int[] {
		16842996, 16842997, 2130968861, 2130968862, 2130968863,
		2130968864, 2130968865, 2130968866, 2130968867, 2130968869,
		2130968870, 2130968871, 2130968872, 2130968873, 2130968874,
		2130968877, 2130968878, 2130968879, 2130968880, 2130968883,
		2130968884, 2130968885, 2130968886, 2130968887, 2130968888,
		2130968889, 2130968890, 2130968891, 2130968892, 2130968893,
		2130968894, 2130968895, 2130968897, 2130968898
	};
	public static int[] styleable29 = new int[] {
		2130968628, 2130968629, 2130968645, 2130968781, 2130968945,
		2130969057, 2130969497, 2130969635
	};
	/**
	 * The 29 entries are the consecutive values 2130968963 to 2130968991, so index i holds
	 * 2130968963 + i; for example index 28 holds 2130968991.
	 */
	public static int[] styleable30 = new int[] {
		2130968963, 2130968964, 2130968965, 2130968966, 2130968967,
		2130968968, 2130968969, 2130968970, 2130968971, 2130968972,
		2130968973, 2130968974, 2130968975, 2130968976, 2130968977,
		2130968978, 2130968979, 2130968980, 2130968981, 2130968982,
		2130968983, 2130968984, 2130968985, 2130968986, 2130968987,
		2130968988, 2130968989, 2130968990, 2130968991
	};
	/**
	 * 22 entries; its first two, 2130968642 and 2130968643, are also the last two entries of
	 * styleable71.
	 */
	public static int[] styleable31 = new int[] {
		2130968642, 2130968643, 2130968658, 2130968957, 2130969005,
		2130969006, 2130969007, 2130969008, 2130969009, 2130969010,
		2130969011, 2130969012, 2130969013, 2130969014, 2130969015,
		2130969076, 2130969085, 2130969271, 2130969351, 2130969410,
		2130969464, 2130969732
	};
	/**
	 * Eight consecutive values, 2130969044 to 2130969051.
	 */
	public static int[] styleable32 = new int[] {
		2130969044, 2130969045, 2130969046, 2130969047, 2130969048,
		2130969049, 2130969050, 2130969051
	};
	public static int[] styleable33 = new int[] {
		16844082, 16844083, 16844095, 16844143, 16844144,
		2130969042, 2130969052, 2130969053, 2130969054, 2130969705
	};
	/**
	 * All twelve entries are eight-digit values.
	 */
	public static int[] styleable34 = new int[] {
		16843165, 16843166, 16843169, 16843170, 16843171,
		16843172, 16843265, 16843275, 16844048, 16844049,
		16844050, 16844051
	};
	public static int[] styleable35 = new int[] {
		16843173, 16844052
	};
	/**
	 * The 17 entries are consecutive, 2130969231 to 2130969247, so index i holds 2130969231 + i.
	 */
	public static int[] styleable36 = new int[] {
		2130969231, 2130969232, 2130969233, 2130969234, 2130969235,
		2130969236, 2130969237, 2130969238, 2130969239, 2130969240,
		2130969241, 2130969242, 2130969243, 2130969244, 2130969245,
		2130969246, 2130969247
	};
	public static int[] styleable37 = new int[] {
		16842927, 16842948, 16843046, 16843047, 16843048,
		2130968903, 2130968905, 2130969275, 2130969463
	};
	public static int[] styleable38 = new int[] {
		16842931, 16842996, 16842997, 16843137
	};
	/**
	 * 17 entries: fourteen consecutive values 2130969250 to 2130969263, then 2130969356,
	 * 2130969357 and 2130969359, the same three that end styleable21.
	 */
	public static int[] styleable39 = new int[] {
		2130969250, 2130969251, 2130969252, 2130969253, 2130969254,
		2130969255, 2130969256, 2130969257, 2130969258, 2130969259,
		2130969260, 2130969261, 2130969262, 2130969263, 2130969356,
		2130969357, 2130969359
	};
	public static int[] styleable40 = new int[] {
		16843436, 16843437
	};
	/**
	 * Five of its six values also occur in styleable42; 16843232 does not.
	 */
	public static int[] styleable41 = new int[] {
		16842766, 16842960, 16843156, 16843230, 16843231,
		16843232
	};
	/**
	 * 23 entries: thirteen eight-digit values followed by ten ten-digit ones.
	 */
	public static int[] styleable42 = new int[] {
		16842754, 16842766, 16842960, 16843014, 16843156,
		16843230, 16843231, 16843233, 16843234, 16843235,
		16843236, 16843237, 16843375, 2130968592, 2130968612,
		2130968613, 2130968621, 2130968803, 2130969092, 2130969093,
		2130969314, 2130969462, 2130969660
	};
	public static int[] styleable43 = new int[] {
		16842926, 16843052, 16843053, 16843054, 16843055,
		16843056, 16843057, 2130969350, 2130969541
	};
	public static int[] styleable44 = new int[] {
		2130969310, 2130969311
	};
	public static int[] styleable45 = new int[] {
		16843126, 16843465, 2130969322
	};
	public static int[] styleable46 = new int[] {
		2130969531
	};
	/**
	 * Six consecutive values, 2130969354 to 2130969359, covering the three shared by styleable21
	 * and styleable39.
	 */
	public static int[] styleable47 = new int[] {
		2130969354, 2130969355, 2130969356, 2130969357, 2130969358,
		2130969359
	};
	/**
	 * Seven consecutive values, 2130969370 to 2130969376.
	 */
	public static int[] styleable48 = new int[] {
		2130969370, 2130969371, 2130969372, 2130969373, 2130969374,
		2130969375, 2130969376
	};
	public static int[] styleable49 = new int[] {
		2130969324, 2130969327
	};
	public static int[] styleable50 = new int[] {
		16842948, 16842987, 16842993, 2130969016, 2130969017,
		2130969018, 2130969019, 2130969020, 2130969132, 2130969409,
		2130969496, 2130969528
	};
	/**
	 * The 21 entries cover 2130969377 to 2130969399 except 2130969385 and 2130969396, which are
	 * exactly the two entries of styleable52.
	 */
	public static int[] styleable51 = new int[] {
		2130969377, 2130969378, 2130969379, 2130969380, 2130969381,
		2130969382, 2130969383, 2130969384, 2130969386, 2130969387,
		2130969388, 2130969389, 2130969390, 2130969391, 2130969392,
		2130969393, 2130969394, 2130969395, 2130969397, 2130969398,
		2130969399
	};
	public static int[] styleable52 = new int[] {
		2130969385, 2130969396
	};
	public static int[] styleable53 = new int[] {
		16842970, 16843039, 16843296, 16843364, 2130968769,
		2130968794, 2130968856, 2130969058, 2130969094, 2130969129,
		2130969363, 2130969364, 2130969454, 2130969455, 2130969542,
		2130969547, 2130969741
	};
	/**
	 * Its six values, such as 2130968868 and 2130968896, each fall in a gap of styleable28 and
	 * none appears there.
	 */
	public static int[] styleable54 = new int[] {
		2130968868, 2130968875, 2130968876, 2130968881, 2130968882,
		2130968896
	};
	/**
	 * 24 entries: two eight-digit values, then 22 consecutive values from 2130969472 to
	 * 2130969493.
	 */
	public static int[] styleable55 = new int[] {
		16842766, 16842927, 2130969472, 2130969473, 2130969474,
		2130969475, 2130969476, 2130969477, 2130969478, 2130969479,
		2130969480, 2130969481, 2130969482, 2130969483, 2130969484,
		2130969485, 2130969486, 2130969487, 2130969488, 2130969489,
		2130969490, 2130969491, 2130969492, 2130969493
	};
	/**
	 * The 29 entries are consecutive, 2130969416 to 2130969444, so index i holds 2130969416 + i.
	 */
	public static int[] styleable56 = new int[] {
		2130969416, 2130969417, 2130969418, 2130969419, 2130969420,
		2130969421, 2130969422, 2130969423, 2130969424, 2130969425,
		2130969426, 2130969427, 2130969428, 2130969429, 2130969430,
		2130969431, 2130969432, 2130969433, 2130969434, 2130969435,
		2130969436, 2130969437, 2130969438, 2130969439, 2130969440,
		2130969441, 2130969442, 2130969443, 2130969444
	};
	/**
	 * 29 entries: seven eight-digit values, then 2130969348, then 21 consecutive values from
	 * 2130969501 to 2130969521.
	 */
	public static int[] styleable57 = new int[] {
		16842927, 16842930, 16843071, 16843072, 16843126,
		16843131, 16843362, 2130969348, 2130969501, 2130969502,
		2130969503, 2130969504, 2130969505, 2130969506, 2130969507,
		2130969508, 2130969509, 2130969510, 2130969511, 2130969512,
		2130969513, 2130969514, 2130969515, 2130969516, 2130969517,
		2130969518, 2130969519, 2130969520, 2130969521
	};
	/**
	 * Same contents as styleable8, but a distinct array object.
	 */
	public static int[] styleable58 = new int[] {
		16843036, 16843156, 16843157, 16843158, 16843532,
		16843533
	};
	public static int[] styleable59 = new int[] {
		16843161
	};
	public static int[] styleable60 = new int[] {
		16842927, 16843014, 2130969079, 2130969548, 2130969549,
		2130969550, 2130969551, 2130969552, 2130969553, 2130969554,
		2130969555, 2130969590
	};
	public static int[] styleable61 = new int[] {
		16843044, 16843045, 16843074, 2130969466, 2130969500,
		2130969556, 2130969557, 2130969559, 2130969636, 2130969637,
		2130969638, 2130969694, 2130969695, 2130969696
	};
	/**
	 * Nine entries: 16842804 followed by eight consecutive values 2130969686 to 2130969693.
	 */
	public static int[] styleable62 = new int[] {
		16842804, 2130969686, 2130969687, 2130969688, 2130969689,
		2130969690, 2130969691, 2130969692, 2130969693
	};
	/**
	 * 22 entries; its final value, 2130969706, is also the only ten-digit entry of styleable64.
	 */
	public static int[] styleable63 = new int[] {
		16842901, 16842902, 16842903, 16842904, 16842905,
		16842906, 16842907, 16843105, 16843106, 16843107,
		16843108, 16843660, 16843692, 16843869, 16843958,
		16843959, 16844165, 2130969043, 2130969053, 2130969591,
		2130969624, 2130969706
	};
	/**
	 * 45 entries, indices 0 to 44: 44 eight-digit values followed by the single ten-digit value
	 * 2130969706.
	 */
	public static int[] styleable64 = new int[] {
		16842901, 16842902, 16842903, 16842904, 16842905,
		16842906, 16842907, 16842927, 16843039, 16843040,
		16843071, 16843072, 16843089, 16843090, 16843091,
		16843092, 16843093, 16843094, 16843095, 16843096,
		16843097, 16843098, 16843099, 16843101, 16843103,
		16843104, 16843105, 16843106, 16843107, 16843108,
		16843117, 16843118, 16843119, 16843120, 16843121,
		16843287, 16843288, 16843660, 16843666, 16843667,
		16843692, 16843869, 16843958, 16843959, 2130969706
	};
	public static int[] styleable65 = new int[] {
		16842804
	};
	public static int[] styleable66 = new int[] {
		2130969734
	};
	/**
	 * The 16 entries lie in 2130969664 to 2130969685; the six values of that range it leaves out
	 * are exactly the entries of styleable68.
	 */
	public static int[] styleable67 = new int[] {
		2130969664, 2130969666, 2130969667, 2130969668, 2130969670,
		2130969671, 2130969673, 2130969674, 2130969675, 2130969677,
		2130969678, 2130969679, 2130969680, 2130969681, 2130969682,
		2130969685
	};
	public static int[] styleable68 = new int[] {
		2130969665, 2130969669, 2130969672, 2130969676, 2130969683,
		2130969684
	};
	/**
	 * 30 entries, indices 0 to 29: two eight-digit values followed by 28 ten-digit ones.
	 */
	public static int[] styleable69 = new int[] {
		16842927, 16843072, 2130968687, 2130968777, 2130968778,
		2130968804, 2130968805, 2130968806, 2130968807, 2130968808,
		2130968809, 2130969248, 2130969249, 2130969269, 2130969276,
		2130969306, 2130969307, 2130969348, 2130969543, 2130969544,
		2130969545, 2130969644, 2130969646, 2130969647, 2130969648,
		2130969649, 2130969650, 2130969651, 2130969652, 2130969653
	};
	/**
	 * 31 entries: 28 eight-digit values followed by three ten-digit ones.
	 */
	public static int[] styleable70 = new int[] {
		16842752, 16842851, 16842879, 16842964, 16842965,
		16842966, 16842967, 16842968, 16842969, 16842970,
		16842972, 16842976, 16843033, 16843071, 16843072,
		16843285, 16843432, 16843433, 16843434, 16843685,
		16843696, 16843697, 16843698, 16843699, 16843700,
		16843840, 16843883, 16843884, 2130969325, 2130969326,
		2130969634
	};
	/**
	 * Three entries: 16842964, then 2130968642 and 2130968643, which also open styleable31.
	 */
	public static int[] styleable71 = new int[] {
		16842964, 2130968642, 2130968643
	};
	public static int[] styleable72 = new int[] {
		16842960, 16842994, 16842995
	};
	/**
	 * styleable73 is the last field; eleven of its thirteen values also occur in styleable26, all
	 * but 2130968932 and 2130968935.
	 */
	public static int[] styleable73 = new int[] {
		2130968907, 2130968912, 2130968919, 2130968923, 2130968924,
		2130968925, 2130968928, 2130968930, 2130968931, 2130968932,
		2130968933, 2130968934, 2130968935
	};
}
