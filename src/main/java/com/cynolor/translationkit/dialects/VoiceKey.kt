/*
 * Names voices as enum constants, each holding its string in value, with a reverse lookup from
 * string to constant. The constants come in two groups. The first group uses capitalised names,
 * sometimes hyphenated. The second group uses all-lowercase run-together strings. The companion's
 * find checks a string against a map built once from every constant.
 */
package com.cynolor.translationkit.dialects

/**
 * value is the exact string that find matches. It can differ from the constant name in case and
 * punctuation.
 */
enum class VoiceKey(val value: String) {

	/**
	 * In this group a hyphen in the value becomes an underscore in the constant name. For example,
	 * MEI_JIA holds "Mei-Jia" and ALICE_ML holds "Alice-ML".
	 */
	ALICE("Alice"),
	ALICE_ML("Alice-ML"),
	ALLISON("Allison"),
	ALVA("Alva"),
	AMELIE("Amelie"),
	ANGELICA("Angelica"),
	ANNA("Anna"),
	ANNA_ML("Anna-ML"),
	AUDREY_ML("Audrey-ML"),
	AURELIE("Aurelie"),
	AVA("Ava"),
	CARMELA("Carmela"),
	CARMIT("Carmit"),
	CATARINA("Catarina"),
	CEM("Cem"),
	CHANTAL("Chantal"),
	CLAIRE("Claire"),
	DAMAYANTI("Damayanti"),
	DANIEL("Daniel"),
	EWA("Ewa"),
	FEDERICA("Federica"),
	FELIPE("Felipe"),
	HENRIK("Henrik"),
	IDA("Ida"),
	IOANA("Ioana"),
	IVETA("Iveta"),
	JOANA("Joana"),
	JORDI("Jordi"),
	JORGE("Jorge"),
	JUAN("Juan"),
	KANYA("Kanya"),
	KAREN("Karen"),
	KATE("Kate"),
	KATYA("Katya"),
	KYOKO("Kyoko"),
	LAILA("Laila"),
	LAURA("Laura"),
	LEE("Lee"),
	LEKHA("Lekha"),
	LUCA("Luca"),
	LUCIANA("Luciana"),
	MAGED("Maged"),
	MAGNUS("Magnus"),
	MARISKA("Mariska"),
	MARKUS("Markus"),
	MEI_JIA("Mei-Jia"),
	MELINA("Melina"),
	MILENA("Milena"),
	MIREN("Miren"),
	MONICA("Monica"),
	MONTSERRAT("Montserrat"),
	NARISA("Narisa"),
	NICOLAS("Nicolas"),
	NIKOS("Nikos"),
	NORA("Nora"),
	OLIVER("Oliver"),
	OSKAR("Oskar"),
	OTOYA("Otoya"),
	PAOLA("Paola"),
	PAULINA("Paulina"),
	PETRA_ML("Petra-ML"),
	SAMANTHA("Samantha"),
	SARA("Sara"),
	SATU("Satu"),
	SERENA("Serena"),
	SIMONA("Simona"),
	SIN_JI("Sin-Ji"),
	SORA("Sora"),
	SUSAN("Susan"),
	TARIK("Tarik"),
	THOMAS("Thomas"),
	TIAN_TIAN("Tian-Tian"),
	TING_TING("Ting-Ting"),
	TOM("Tom"),
	XANDER("Xander"),
	YANNICK("Yannick"),
	YELDA("Yelda"),
	YUNA("Yuna"),
	YURI("Yuri"),
	ZOE("Zoe"),
	ZOSIA("Zosia"),
	ZUZANA("Zuzana"),



	/**
	 * In this group each constant name is its value in upper case. For example, USENGLISHMALE
	 * holds "usenglishmale".
	 */
	ARABICMALE("arabicmale"),
	AUENGLISHFEMALE("auenglishfemale"),
	BRPORTUGUESEFEMALE("brportuguesefemale"),
	CAFRENCHFEMALE("cafrenchfemale"),
	CAFRENCHMALE("cafrenchmale"),
	CHCHINESEFEMALE("chchinesefemale"),
	CHCHINESEMALE("chchinesemale"),
	EURCATALANFEMALE("eurcatalanfemale"),
	EURCZECHFEMALE("eurczechfemale"),
	EURDANISHFEMALE("eurdanishfemale"),
	EURDUTCHFEMALE("eurdutchfemale"),
	EURFINNISHFEMALE("eurfinnishfemale"),
	EURFRENCHFEMALE("eurfrenchfemale"),
	EURFRENCHMALE("eurfrenchmale"),
	EURGERMANFEMALE("eurgermanfemale"),
	EURGERMANMALE("eurgermanmale"),
	EURGREEKFEMALE("eurgreekfemale"),
	EURITALIANFEMALE("euritalianfemale"),
	EURITALIANMALE("euritalianmale"),
	EURNORWEGIANFEMALE("eurnorwegianfemale"),
	EURPOLISHFEMALE("eurpolishfemale"),
	EURPORTUGUESEFEMALE("eurportuguesefemale"),
	EURPORTUGUESEMALE("eurportuguesemale"),
	EURSPANISHFEMALE("eurspanishfemale"),
	EURSPANISHMALE("eurspanishmale"),
	EURTURKISHFEMALE("eurturkishfemale"),
	EURTURKISHMALE("eurturkishmale"),
	HKCHINESEFEMALE("hkchinesefemale"),
	HUHUNGARIANFEMALE("huhungarianfemale"),
	JPJAPANESEFEMALE("jpjapanesefemale"),
	JPJAPANESEMALE("jpjapanesemale"),
	KRKOREANFEMALE("krkoreanfemale"),
	KRKOREANMALE("krkoreanmale"),
	RURUSSIANFEMALE("rurussianfemale"),
	RURUSSIANMALE("rurussianmale"),
	SWSWEDISHFEMALE("swswedishfemale"),
	TWCHINESEFEMALE("twchinesefemale"),
	UKENGLISHFEMALE("ukenglishfemale"),
	UKENGLISHMALE("ukenglishmale"),
	USENGLISHFEMALE("usenglishfemale"),
	USENGLISHMALE("usenglishmale"),
	USSPANISHFEMALE("usspanishfemale"),
	USSPANISHMALE("usspanishmale"),

	/**
	 * The semicolon closes the entry list. Kotlin requires it here because the companion object
	 * follows the entries.
	 */
	;

  companion object {
    /**
     * The map is keyed by value and filled from values() on first use of the companion. Keys keep
     * their case, so the two groups never clash: "Alice" and "arabicmale" are distinct keys.
     */
    private val map = VoiceKey.values().associateBy { it.value }
    /**
     * The lookup is case-sensitive, and any string that is not a value gives null. For example,
     * find("Mei-Jia") returns MEI_JIA, while find("MEI_JIA") and find("alice") both return null.
     */
    infix fun find(string: String) = map[string]
  }

}
