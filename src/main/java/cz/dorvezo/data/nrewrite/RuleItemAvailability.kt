/*
 * Decides whether a rule item may still be added, given a numeric type and the items already
 * selected. Each nested interface overrides isAvailable and first calls the inherited check, so
 * every variant rejects an item whose kind is already chosen and then adds its own test: a type
 * value, whether number-matching or length conditions are present or absent, a recording
 * preference, or declared location permissions. LocationRuleAvailability builds on
 * NotIncomingCall, so its check runs three layers deep.
 */
package cz.dorvezo.data.nrewrite

import cz.dorvezo.libsoftphone.permission.Permission
import cz.dorvezo.preferences.GuiPreferences
import cz.dorvezo.util.Permissions

interface RuleItemAvailability {

    // An item is unavailable when an item of the same kind is already selected
    fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
        if (currentSelect.isEmpty()) {
            return true
        }
        for (item in currentSelect) {
            if (item.javaClass.isInstance(this)) {
                return false
            }
        }
        return true
    }

    interface IncomingCall : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // Passes only for type 1, and only when no item of the same kind is selected.
            return super.isAvailable(type, currentSelect) && type == 1
        }
    }

    interface NotIncomingCall : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // The type test is the complement of IncomingCall: any type except 1, such as 0 or 2,
            // passes.
            return super.isAvailable(type, currentSelect) && type != 1
        }
    }

    interface DialOut : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // Rejects both type 1 and type 0, so this is narrower than NotIncomingCall.
            return super.isAvailable(type, currentSelect)
                    && (type != 1) && (type != 0)
        }
    }

    interface Prefix : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // Unlike the other checks, this needs at least one StartWith, DoesNotStartWith, Equals
            // or Contains condition already selected, so an empty selection returns false.
            if (super.isAvailable(type, currentSelect)) {
                if (!currentSelect.isEmpty()) {
                    for (item in currentSelect) {
                        if (item is RuleCondition.StartWith
                            || item is RuleCondition.DoesNotStartWith
                            || item is RuleCondition.Equals
                            || item is RuleCondition.Contains
                        ) {
                            return true
                        }
                    }
                }
            }
            return false
        }
    }

    interface NotPrefix : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // Mirrors Prefix: passes only when none of those four conditions is selected, so an
            // empty selection returns true.
            if (super.isAvailable(type, currentSelect)) {
                if (!currentSelect.isEmpty()) {//only one start equality is allowed
                    for (item in currentSelect) {
                        if (item is RuleCondition.StartWith
                            || item is RuleCondition.DoesNotStartWith
                            || item is RuleCondition.Equals
                            || item is RuleCondition.Contains
                        ) {
                            return false
                        }
                    }
                }
                return true
            }
            return false
        }
    }

    interface NotLengthEquals : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // Any LengthEquals already selected blocks this item, on top of the same-kind check.
            if (super.isAvailable(type, currentSelect)) {
                if (!currentSelect.isEmpty()) {//only one length equals is allowed
                    for (item in currentSelect) {
                        if (item is RuleCondition.LengthEquals) {
                            return false
                        }
                    }
                }
                return true
            }
            return false
        }
    }

    interface NotLength : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // Either ShorterThen or LongerThen blocks this item, so at most one length bound in
            // either direction can be combined through this check.
            if (super.isAvailable(type, currentSelect)) {
                if (!currentSelect.isEmpty()) {//only one "less than" or "more than" is allowed
                    for (item in currentSelect) {
                        if (item is RuleCondition.ShorterThen || item is RuleCondition.LongerThen) {
                            return false
                        }
                    }
                }
                return true
            }
            return false
        }
    }

    interface Recording : RuleItemAvailability {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // Reads the preference on every call, so toggling recordingDisabled changes the result
            // without rebuilding the rule.
            return super.isAvailable(type, currentSelect)
                    && !GuiPreferences.instance().recordingDisabled.get()
        }
    }

    interface LocationRuleAvailability : NotIncomingCall {
        override fun isAvailable(type: Int, currentSelect: Collection<RuleItem>): Boolean {
            // Here super is NotIncomingCall, so type 1 is rejected before the permission test.
            // Every location permission string must appear in the manifest list, not just one of
            // them.
            return super.isAvailable(type, currentSelect) &&
                    Permission.getManifestPermissions().containsAll(Permissions.LOCATION.getPermissionStrings().toList())
        }
    }
}
