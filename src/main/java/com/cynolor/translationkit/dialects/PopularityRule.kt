package com.cynolor.translationkit.dialects

/**
 * How source and target languages are ordered when ranked by popularity.
 */
enum class PopularityRule {
	// the source language is ranked higher than any target language
	SOURCE_FIRST,

	// the target language is ranked higher than any source language
	TARGET_FIRST,

	// the target is followed by the source language
	TARGET_FOLLOWED_BY_SOURCE,

	// the source is followed by the target language
	SOURCE_FOLLOWED_BY_TARGET
}
