package cz.dorvezo.data.nrewrite

/** A part of a number rewriting rule; which parts a rule may take is its availability. */
interface RuleItem : RuleItemAvailability

/** The conditions on the number that a rule can test. */
sealed class RuleCondition : RuleItem {
    object StartWith : RuleCondition(), RuleItemAvailability.NotPrefix
    object DoesNotStartWith : RuleCondition(), RuleItemAvailability.NotPrefix
    object Equals : RuleCondition(), RuleItemAvailability.NotPrefix
    object Contains : RuleCondition(), RuleItemAvailability.NotPrefix
    object LengthEquals : RuleCondition(), RuleItemAvailability.NotLengthEquals
    object ShorterThen : RuleCondition(), RuleItemAvailability.NotLength
    object LongerThen : RuleCondition(), RuleItemAvailability.NotLength
}
