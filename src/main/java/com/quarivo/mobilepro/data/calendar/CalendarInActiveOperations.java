/*
 * Finds which selected ids belong to entries the user lacks permission for under the control's
 * source filter, and appends those entries as extra options to the control's option list. Each
 * check method matches its entity list against the selected values and asks
 * CalendarActionItemRepository.hasPermissionForSubType about every match. Denied matches become
 * Option objects, which are de-duplicated and added to the list from control.getOptions(). Every
 * call clears and refills the static listOfInActiveOptions, so afterwards it holds only that
 * call's inactive options, and all callers share it.
 */
package com.quarivo.mobilepro.data.calendar;

import app.calendar.CalendarActionItemRepository;

import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class CalendarInActiveOperations {
    /**
     * Single shared instance; the constructor is private and all state lives in the static fields,
     * so every caller sees the same collections.
     */
    public static final CalendarInActiveOperations INSTANCE = new CalendarInActiveOperations();
    /**
     * Scratch list shared by every check method: cleared at the start of a call, filled with that
     * call's denied options, and left in place for getListOfInActiveOptions.
     */
    private static final ArrayList<Option> listOfInActiveOptions = new ArrayList<>();
    /**
     * Ids already turned into options during the current checkInactiveValuesforVerifiedUsers call;
     * only that method fills and clears it.
     */
    private static final HashSet<String> listOfInActiveOptionscopy = new HashSet<>();

    private CalendarInActiveOperations() {
    }

    /**
     * Returns the control's option list with denied primary owners appended, or a new empty list
     * when the control has no options or the body throws. Example: values ["7","9"] and owners
     * with Id 7 and 12 match only 7; if 7 is denied, an option with id and value "7" and the
     * owner's Description as title is appended.
     */
    public final ArrayList<Option> checkIfselectedValuesHasInactiveValues(
            Control control,
            ArrayList<ActionItemPrimaryOwnersEntity> actionItemOwners,
            ArrayList<String> values) {
        ArrayList<Option> list = new ArrayList<>();
        try {
            // Null or empty options skip all work; a null control throws here and ends in the
            // empty fallback list.
            if (control.getOptions() != null && !control.getOptions().isEmpty()) {
                ArrayList<Option> options = control.getOptions();
                listOfInActiveOptions.clear();
                // Every entity id, as a string, is compared with every selected value, so a value
                // repeated in values yields the same option twice before de-duplication.
                for (ActionItemPrimaryOwnersEntity entity : actionItemOwners) {
                    for (String value : values) {
                        if (value.equals(String.valueOf(entity.Id))) {
                            boolean hasPermission = CalendarActionItemRepository.getInstance()
                                    .hasPermissionForSubType(entity.Id, control.getSource().filter);
                            if (!hasPermission) {
                                Option option = new Option();
                                option.id = String.valueOf(entity.Id);
                                option.title = entity.Description;
                                option.value = String.valueOf(entity.Id);
                                listOfInActiveOptions.add(option);
                            }
                        }
                    }
                }
                // Drop duplicate inactive options before appending them
                Set<Option> set = new HashSet<>();
                // The HashSet collapses options that Option's equals and hashCode treat as equal;
                // the list is rebuilt in the set's iteration order, not the order the owners were
                // found.
                set.addAll(listOfInActiveOptions);
                listOfInActiveOptions.clear();
                listOfInActiveOptions.addAll(set);
                // Denied options are appended to the list obtained from control.getOptions(), and
                // that same list object is returned.
                options.addAll(listOfInActiveOptions);
                return options;
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Same matching and permission check, applied to assets. Here list points at the control's
     * options before the loop, so an exception after that point returns the control's options
     * rather than an empty list.
     */
    public final ArrayList<Option> checkInactiveValuesforAssets(
            Control control,
            ArrayList<ActionItemAssetEntity> entities,
            ArrayList<String> values) {
        ArrayList<Option> list = new ArrayList<>();
        try {
            if (control.getOptions() != null && !control.getOptions().isEmpty()) {
                list = control.getOptions();
                listOfInActiveOptions.clear();
                for (ActionItemAssetEntity entity : entities) {
                    for (String value : values) {
                        if (value.equals(String.valueOf(entity.Id))) {
                            boolean hasPermission = CalendarActionItemRepository.getInstance()
                                    .hasPermissionForSubType(entity.Id, control.getSource().filter);
                            if (!hasPermission) {
                                Option option = new Option();
                                option.id = String.valueOf(entity.Id);
                                option.title = entity.Description;
                                option.value = String.valueOf(entity.Id);
                                listOfInActiveOptions.add(option);
                            }
                        }
                    }
                }
                Set<Option> set = new HashSet<>();
                set.addAll(listOfInActiveOptions);
                listOfInActiveOptions.clear();
                listOfInActiveOptions.addAll(set);
                list.addAll(listOfInActiveOptions);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Contractor variant; it follows the primary-owner method step for step, including the empty
     * list on failure.
     */
    public final ArrayList<Option> checkInactiveValuesforContractors(
            Control control,
            ArrayList<ActionitemContractorsEntity> entities,
            ArrayList<String> values) {
        ArrayList<Option> list = new ArrayList<>();
        try {
            if (control.getOptions() != null && !control.getOptions().isEmpty()) {
                ArrayList<Option> options = control.getOptions();
                listOfInActiveOptions.clear();
                for (ActionitemContractorsEntity entity : entities) {
                    for (String value : values) {
                        if (value.equals(String.valueOf(entity.Id))) {
                            boolean hasPermission = CalendarActionItemRepository.getInstance()
                                    .hasPermissionForSubType(entity.Id, control.getSource().filter);
                            if (!hasPermission) {
                                Option option = new Option();
                                option.id = String.valueOf(entity.Id);
                                option.title = entity.Description;
                                option.value = String.valueOf(entity.Id);
                                listOfInActiveOptions.add(option);
                            }
                        }
                    }
                }
                Set<Option> set = new HashSet<>();
                set.addAll(listOfInActiveOptions);
                listOfInActiveOptions.clear();
                listOfInActiveOptions.addAll(set);
                options.addAll(listOfInActiveOptions);
                return options;
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Verify-owner variant; like the asset method it assigns the control's options to list first,
     * so that list comes back whether the loop finishes or throws.
     */
    public final ArrayList<Option> checkInactiveValuesforVerifiedOwners(
            Control control,
            ArrayList<ActionItemVerifyOwnersEntity> verifyOwners,
            ArrayList<String> values) {
        ArrayList<Option> list = new ArrayList<>();
        try {
            if (control.getOptions() != null && !control.getOptions().isEmpty()) {
                list = control.getOptions();
                listOfInActiveOptions.clear();
                for (ActionItemVerifyOwnersEntity entity : verifyOwners) {
                    for (String value : values) {
                        if (value.equals(String.valueOf(entity.Id))) {
                            boolean hasPermission = CalendarActionItemRepository.getInstance()
                                    .hasPermissionForSubType(entity.Id, control.getSource().filter);
                            if (!hasPermission) {
                                Option option = new Option();
                                option.id = String.valueOf(entity.Id);
                                option.title = entity.Description;
                                option.value = String.valueOf(entity.Id);
                                listOfInActiveOptions.add(option);
                            }
                        }
                    }
                }
                Set<Option> set = new HashSet<>();
                set.addAll(listOfInActiveOptions);
                listOfInActiveOptions.clear();
                listOfInActiveOptions.addAll(set);
                list.addAll(listOfInActiveOptions);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Verified-user variant with extra filtering: a denied id is appended only if no existing
     * option has that id and it was not added earlier in this call. Example: options "3" and "5",
     * values ["5","8","8"] and users 5 and 8 both denied give one new option, "8"; 5 is already
     * present and the second "8" is blocked by listOfInActiveOptionscopy.
     */
    public final ArrayList<Option> checkInactiveValuesforVerifiedUsers(
            Control control,
            ArrayList<ActionItemVerifiedUsersEntity> entities,
            ArrayList<String> values) {
        ArrayList<Option> list = new ArrayList<>();
        try {
            if (control.getOptions() != null && !control.getOptions().isEmpty()) {
                list = control.getOptions();
                // Ids already present among the control's options are not added again
                HashSet<String> alreadyselectedValues = new HashSet<>();
                for (Option opt : list) {
                    alreadyselectedValues.add(String.valueOf(opt.id));
                }
                listOfInActiveOptions.clear();
                // Both scratch collections are cleared together so the id set matches the option
                // list built below.
                listOfInActiveOptionscopy.clear();

                for (ActionItemVerifiedUsersEntity entity : entities) {
                    for (String value : values) {
                        if (value.equals(String.valueOf(entity.Id))) {
                            boolean hasPermission = CalendarActionItemRepository.getInstance()
                                    .hasPermissionForSubType(entity.Id, control.getSource().filter);
                            if (!hasPermission &&
                                    !listOfInActiveOptionscopy.contains(String.valueOf(entity.Id)) &&
                                    !alreadyselectedValues.contains(String.valueOf(entity.Id))) {
                                Option option = new Option();
                                option.id = String.valueOf(entity.Id);
                                option.title = entity.Description;
                                option.value = String.valueOf(entity.Id);
                                listOfInActiveOptions.add(option);
                                listOfInActiveOptionscopy.add(String.valueOf(entity.Id));
                            }
                        }
                    }
                }

                // With ids already unique, this pass can still reorder the list to the HashSet's
                // iteration order.
                Set<Option> set = new HashSet<>();
                set.addAll(listOfInActiveOptions);
                listOfInActiveOptions.clear();
                listOfInActiveOptions.addAll(set);
                list.addAll(listOfInActiveOptions);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Returns the live static list, not a copy, so it reflects the latest check call and the next
     * call clears it.
     */
    public final ArrayList<Option> getListOfInActiveOptions() {
        return listOfInActiveOptions;
    }

    /**
     * Returns the live id set from the last checkInactiveValuesforVerifiedUsers call; the other
     * check methods leave it untouched.
     */
    public final HashSet<String> getListOfInActiveOptionscopy() {
        return listOfInActiveOptionscopy;
    }
}
