/*
 * Renders five incident-type tiles (near miss, injury, vehicle, property, environment) and keeps
 * their look, the clicked fields and composedEntity's type flags in step. After inflation,
 * onFinishInflate binds the child views and click listeners; callers then use setData, which runs
 * lockSavedTypes, restoreSelection and applyUpdatePermission in that order. Each tile click that
 * passes its gate, and each restoreSelection pass over a non-null composedEntity, ends in
 * broadcastState, a local broadcast of three entities and five flags. Near miss excludes the other
 * types, and leaving a saved near miss goes through a confirmation that can carry witnesses and
 * employees across.
 */
package com.quarivo.mobilepro.ui.components.iims;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.ResourceIds;
import app.util.AppUtils;
import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ObjectCache;
import app.incident2.IncidentDataManager;
import com.quarivo.mobilepro.ui.main.BaseFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearMissEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.data.iims.IncidentWitnessEntity;

import java.util.ArrayList;

/**
 * The click listeners and restoreSelection update the five *Clicked fields, the icon tags (as the
 * strings "true" and "false") and composedEntity's type flags together, and broadcastState reports
 * the fields to listeners.
 */
public class ReportScreencontrol extends LinearLayout {
    /**
     * Its one use in this class is as the value written to composedEntity.WitnessYN in
     * transferNearMissData; the delayed near-miss click in onFinishInflate passes its own 1000L
     * literal instead.
     */
    private static final Long DELAY_MS = 1000L;
    /**
     * Kept for LocalBroadcastManager in broadcastState; the typeface in onFinishInflate is loaded
     * through AppContextHolder's context instead.
     */
    private final Context context;
    public String title;
    /** Id of the form control this view is bound to (set by the control adapters). */
    public String controlId;
    /**
     * Chooses the first branch of restoreSelection and, in updateSectionVisibility, lets entity's
     * type flags and show flags decide which sections appear; when true, entity must be non-null
     * before setData runs.
     */
    public boolean isNew;

    /**
     * The report as last loaded. Its Saved and NearMiss flags decide whether leaving near miss
     * needs confirmation, its witnesses may be copied into composedEntity, and both confirm and
     * cancel clear its type flags as well.
     */
    public IncidentReportEntity entity;
    /**
     * Working copy whose type flags the tiles edit. The injury, vehicle, property and environment
     * gates always dereference it, and the near-miss gate does so unless report permission is
     * granted, so setData has to supply it before the first click.
     */
    public IncidentReportEntity composedEntity;
    /**
     * Passed through in the broadcast and, for a new report, consulted for NearMiss in
     * updateSectionVisibility.
     */
    public IncidentReportEntity clonedEntity;
    /**
     * Derived in applyUpdatePermission, where a null CanUpdate counts as updatable.
     */
    public boolean entityUpdatable;

    /**
     * Applicability flags refreshed in updateSectionVisibility. Near miss, vehicle and injury are
     * re-read from IncidentDataManager on each call; environment and property are fetched only
     * while still null, so a value a caller assigns to those two survives later refreshes. They
     * may be unboxed in the visibility tests, so each must be non-null by then.
     */
    public Boolean nearMissOverride;
    public Boolean vehicleOverride;
    public Boolean environmentOverride;
    public Boolean propertyOverride;
    public Boolean injuryOverride;

    /**
     * Reset to FALSE on every updateSectionVisibility call.
     */
    public Boolean lockedFlag;
    private Boolean applicabilityModified;
    private int lastIndex = -1;

    private final int colorNearMiss;
    private final int colorInjury;
    private final int colorVehicle;
    private final int colorProperty;
    private final int colorEnvironment;
    private final int colorSelected;
    private final int colorDefault;

    /**
     * Current selection per tile. They start as FALSE rather than null because restoreSelection
     * and the listeners unbox them with ! before they are first assigned.
     */
    private Boolean nearMissClicked = false, injuryClicked = false, vehicleClicked = false, propertyClicked = false, environmentClicked = false;
    private boolean editable = true;
    /**
     * Section containers, labels, detail panels and icons are looked up in onFinishInflate and
     * stay null until then, so every method touching them needs inflation to have finished.
     */
    LinearLayout headerSection, nearMissSection, injurySection, propertySection, vehicleSection, environmentSection;
    TextView nearMissLabel, injuryLabel, propertyLabel, vehicleLabel, environmentLabel;
    LinearLayout nearMissDetails, injuryDetails, propertyDetails, vehicleDetails, environmentDetails;
    ImageView nearMissIcon, injuryIcon, propertyIcon, vehicleIcon, environmentIcon;

    // Constructor for the custom view
    public ReportScreencontrol(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Resolves the seven colours once from resources; the child views do not exist yet and are
     * bound later in onFinishInflate.
     */
    public ReportScreencontrol(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        colorNearMiss   = context.getResources().getColor(ColorIds.nearMiss);
        colorInjury     = context.getResources().getColor(ColorIds.injury);
        colorVehicle    = context.getResources().getColor(ColorIds.vehicle);
        colorProperty   = context.getResources().getColor(ColorIds.property);
        colorEnvironment= context.getResources().getColor(ColorIds.environment);
        colorSelected   = context.getResources().getColor(ColorIds.selected);
        colorDefault    = context.getResources().getColor(ColorIds.normal);
    }

    // Restores the selected incident types from the composed entity
    private void restoreSelection() {
        // The new-report branch unboxes each composedEntity flag directly, so composedEntity and
        // all five flags must be non-null here; the branch below tests for null first and treats
        // it as not selected.
        if (isNew) {
            // Near miss excludes the others: this block writes FALSE to the four other flags, so
            // every later block in this pass takes its unselected path.
            if (composedEntity.NearMiss) {
                nearMissSection.setBackgroundResource(DrawableRes.bgSelected);
                nearMissIcon.setImageResource(DrawableRes.icNearMissSelected);
                nearMissDetails.setVisibility(GONE);
                nearMissClicked = Boolean.TRUE;
                nearMissIcon.setTag("true");
                nearMissLabel.setVisibility(VISIBLE);
                composedEntity.NearMiss = Boolean.TRUE;
                composedEntity.Vehicle = Boolean.FALSE;
                composedEntity.Injury = Boolean.FALSE;
                composedEntity.Environment = Boolean.FALSE;
                composedEntity.Property = Boolean.FALSE;
                injurySection.setBackgroundResource(DrawableRes.bgDefault);
                injuryIcon.setImageResource(DrawableRes.icInjury);
                injuryClicked = Boolean.FALSE;
                injuryIcon.setTag("false");
                // Unselected tiles get their details panel shown with the #1B838B background;
                // selected combinations use #FFFFFFFF instead.
                injuryDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                injuryDetails.setVisibility(VISIBLE);
                vehicleSection.setBackgroundResource(DrawableRes.bgDefault);
                vehicleIcon.setImageResource(DrawableRes.icVehicle);
                vehicleClicked = Boolean.FALSE;
                vehicleIcon.setTag("false");
                vehicleDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                vehicleDetails.setVisibility(VISIBLE);
                propertySection.setBackgroundResource(DrawableRes.bgDefault);
                propertyIcon.setImageResource(DrawableRes.icProperty);
                propertyClicked = Boolean.FALSE;
                propertyIcon.setTag("false");
                propertyDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                propertyDetails.setVisibility(VISIBLE);
                environmentSection.setBackgroundResource(DrawableRes.bgDefault);
                environmentIcon.setImageResource(DrawableRes.icEnvironment);
                environmentClicked = Boolean.FALSE;
                environmentIcon.setTag("false");
                environmentDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                environmentDetails.setVisibility(VISIBLE);
            } else {
                nearMissSection.setBackgroundResource(DrawableRes.bgDefault);
                nearMissIcon.setImageResource(DrawableRes.icNearMiss);
                nearMissDetails.setVisibility(VISIBLE);
                nearMissClicked = Boolean.FALSE;
                nearMissIcon.setTag("false");
                nearMissLabel.setVisibility(GONE);
                composedEntity.NearMiss = Boolean.FALSE;
            }
            // vehicleClicked has not been recomputed yet in this pass because the vehicle block
            // follows, so this reads the value left by the previous pass or click, or FALSE if the
            // near-miss block above just ran.
            if (composedEntity.Injury) {
                injurySection.setBackgroundResource(DrawableRes.bgSelected);
                injuryIcon.setImageResource(DrawableRes.icInjurySelected);
                if (!vehicleClicked) {
                    injuryDetails.setVisibility(GONE);
                } else {
                    injuryDetails.setVisibility(VISIBLE);
                }
                injuryDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                injuryClicked = Boolean.TRUE;
                injuryIcon.setTag("true");
                injuryLabel.setVisibility(VISIBLE);
                composedEntity.Injury = Boolean.TRUE;
            } else {
                injurySection.setBackgroundResource(DrawableRes.bgDefault);
                injuryIcon.setImageResource(DrawableRes.icInjury);
                // When near miss was selected above, injuryDetails keeps the VISIBLE state the
                // near-miss block gave it; otherwise it is hidden.
                if (!nearMissClicked) {
                    injuryDetails.setVisibility(GONE);
                }
                injuryClicked = Boolean.FALSE;
                injuryIcon.setTag("false");
                injuryLabel.setVisibility(GONE);
                composedEntity.Injury = Boolean.FALSE;
            }
            // injuryClicked is already current here, while environmentClicked still holds its
            // previous value because the environment block runs last. Example: injury and vehicle
            // both TRUE with no prior environment selection leaves injuryDetails VISIBLE with
            // #FFFFFFFF and vehicleDetails GONE.
            if (composedEntity.Vehicle) {
                vehicleSection.setBackgroundResource(DrawableRes.bgSelected);
                vehicleIcon.setImageResource(DrawableRes.icVehicleSelected);
                vehicleDetails.setVisibility(GONE);
                if (injuryClicked) {
                    injuryDetails.setVisibility(VISIBLE);
                    injuryDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    injuryDetails.setVisibility(GONE);
                }
                if (environmentClicked) {
                    vehicleDetails.setVisibility(VISIBLE);
                    vehicleDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    vehicleDetails.setVisibility(GONE);
                }
                vehicleClicked = Boolean.TRUE;
                vehicleIcon.setTag("true");
                vehicleLabel.setVisibility(VISIBLE);
                composedEntity.Vehicle = Boolean.TRUE;
            } else {
                vehicleSection.setBackgroundResource(DrawableRes.bgDefault);
                vehicleIcon.setImageResource(DrawableRes.icVehicle);
                if (!nearMissClicked) {
                    vehicleDetails.setVisibility(GONE);
                }
                // With vehicle unselected, injuryDetails is hidden if injury is selected and shown
                // with #1B838B otherwise, overriding what the injury block set.
                if (injuryClicked) {
                    injuryDetails.setVisibility(GONE);
                } else {
                    injuryDetails.setVisibility(VISIBLE);
                    injuryDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                }
                vehicleClicked = Boolean.FALSE;
                vehicleIcon.setTag("false");
                vehicleLabel.setVisibility(GONE);
                composedEntity.Vehicle = Boolean.FALSE;
            }
            // environmentClicked is the pre-pass value here, since the environment block comes
            // after this one.
            if (composedEntity.Property) {
                propertySection.setBackgroundResource(DrawableRes.bgSelected);
                propertyIcon.setImageResource(DrawableRes.icPropertySelected);
                propertyDetails.setVisibility(GONE);
                if (environmentClicked) {
                    environmentDetails.setVisibility(VISIBLE);
                    environmentDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    environmentDetails.setVisibility(GONE);
                }
                propertyClicked = Boolean.TRUE;
                propertyIcon.setTag("true");
                propertyLabel.setVisibility(VISIBLE);
                composedEntity.Property = Boolean.TRUE;
            } else {
                propertySection.setBackgroundResource(DrawableRes.bgDefault);
                propertyIcon.setImageResource(DrawableRes.icProperty);
                // propertyDetails is shown with #1B838B whenever property is unselected,
                // independent of the other tiles.
                propertyDetails.setVisibility(VISIBLE);
                propertyDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                if (environmentClicked) {
                    environmentDetails.setVisibility(GONE);
                }
                propertyClicked = Boolean.FALSE;
                propertyIcon.setTag("false");
                propertyLabel.setVisibility(GONE);
                composedEntity.Property = Boolean.FALSE;
            }
            // By now vehicleClicked and propertyClicked are current, and the propertyClicked test
            // below settles environmentDetails. Example: vehicle FALSE and property TRUE first set
            // environmentDetails VISIBLE with #1B838B, then VISIBLE with #FFFFFFFF, which is what
            // stays.
            if (composedEntity.Environment) {
                environmentSection.setBackgroundResource(DrawableRes.bgSelected);
                environmentIcon.setImageResource(DrawableRes.icEnvironmentSelected);
                environmentDetails.setVisibility(GONE);
                if (vehicleClicked) {
                    vehicleDetails.setVisibility(VISIBLE);
                    vehicleDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    environmentDetails.setVisibility(VISIBLE);
                    environmentDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                }
                if (propertyClicked) {
                    environmentDetails.setVisibility(VISIBLE);
                    environmentDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    environmentDetails.setVisibility(GONE);
                }
                // injuryDetails ends up VISIBLE either way; injuryClicked only picks its
                // background.
                if (injuryClicked) {
                    injuryDetails.setVisibility(VISIBLE);
                    injuryDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    injuryDetails.setVisibility(VISIBLE);
                    injuryDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                }
                environmentClicked = Boolean.TRUE;
                environmentIcon.setTag("true");
                environmentLabel.setVisibility(VISIBLE);
                composedEntity.Environment = Boolean.TRUE;
            } else {
                environmentSection.setBackgroundResource(DrawableRes.bgDefault);
                environmentIcon.setImageResource(DrawableRes.icEnvironment);
                environmentClicked = Boolean.FALSE;
                environmentIcon.setTag("false");
                environmentLabel.setVisibility(GONE);
                // environmentDetails is shown again only when near miss is not selected; otherwise
                // it keeps what the near-miss block set.
                if (!nearMissClicked) {
                    environmentDetails.setVisibility(VISIBLE);
                }
                if (vehicleClicked) {
                    vehicleDetails.setVisibility(GONE);
                } else {
                    vehicleDetails.setVisibility(VISIBLE);
                    vehicleDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                }
            }
            // Sent after every new-report redraw, whether or not any flag changed.
            broadcastState();
        } else if (composedEntity != null) {
            // Each flag is copied to a local and null counts as not selected, so an entity with
            // unset type flags is redrawn as having none.
            Boolean nearMiss = composedEntity.NearMiss;
            if (nearMiss != null && nearMiss) {
                nearMissSection.setBackgroundResource(DrawableRes.bgSelected);
                nearMissIcon.setImageResource(DrawableRes.icNearMissSelected);
                nearMissDetails.setVisibility(GONE);
                nearMissClicked = Boolean.TRUE;
                nearMissIcon.setTag("true");
                nearMissLabel.setVisibility(VISIBLE);
                composedEntity.NearMiss = Boolean.TRUE;
                composedEntity.Vehicle = Boolean.FALSE;
                composedEntity.Injury = Boolean.FALSE;
                composedEntity.Environment = Boolean.FALSE;
                composedEntity.Property = Boolean.FALSE;
                injurySection.setBackgroundResource(DrawableRes.bgDefault);
                injuryIcon.setImageResource(DrawableRes.icInjury);
                injuryClicked = Boolean.FALSE;
                injuryIcon.setTag("false");
                injuryDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                injuryDetails.setVisibility(VISIBLE);
                vehicleSection.setBackgroundResource(DrawableRes.bgDefault);
                vehicleIcon.setImageResource(DrawableRes.icVehicle);
                vehicleClicked = Boolean.FALSE;
                vehicleIcon.setTag("false");
                vehicleDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                vehicleDetails.setVisibility(VISIBLE);
                propertySection.setBackgroundResource(DrawableRes.bgDefault);
                propertyIcon.setImageResource(DrawableRes.icProperty);
                propertyClicked = Boolean.FALSE;
                propertyIcon.setTag("false");
                propertyDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                propertyDetails.setVisibility(VISIBLE);
                environmentSection.setBackgroundResource(DrawableRes.bgDefault);
                environmentIcon.setImageResource(DrawableRes.icEnvironment);
                environmentClicked = Boolean.FALSE;
                environmentIcon.setTag("false");
                environmentDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                environmentDetails.setVisibility(VISIBLE);
            } else {
                nearMissSection.setBackgroundResource(DrawableRes.bgDefault);
                nearMissIcon.setImageResource(DrawableRes.icNearMiss);
                nearMissDetails.setVisibility(VISIBLE);
                nearMissClicked = Boolean.FALSE;
                nearMissIcon.setTag("false");
                nearMissLabel.setVisibility(GONE);
                composedEntity.NearMiss = Boolean.FALSE;
            }
            Boolean injury = composedEntity.Injury;
            // As in the new-report branch, vehicleClicked here is the value from before this pass
            // unless the near-miss block reset it.
            if (injury != null && injury) {
                injurySection.setBackgroundResource(DrawableRes.bgSelected);
                injuryIcon.setImageResource(DrawableRes.icInjurySelected);
                if (!vehicleClicked) {
                    injuryDetails.setVisibility(GONE);
                } else {
                    injuryDetails.setVisibility(VISIBLE);
                }
                injuryDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                injuryClicked = Boolean.TRUE;
                injuryIcon.setTag("true");
                injuryLabel.setVisibility(VISIBLE);
                composedEntity.Injury = Boolean.TRUE;
            } else {
                injurySection.setBackgroundResource(DrawableRes.bgDefault);
                injuryIcon.setImageResource(DrawableRes.icInjury);
                // In this branch injuryDetails is shown whenever injury is unselected, without the
                // near-miss check the new-report branch makes.
                injuryDetails.setVisibility(VISIBLE);
                injuryClicked = Boolean.FALSE;
                injuryIcon.setTag("false");
                injuryLabel.setVisibility(GONE);
                composedEntity.Injury = Boolean.FALSE;
            }
            Boolean vehicle = composedEntity.Vehicle;
            if (vehicle != null && vehicle) {
                vehicleSection.setBackgroundResource(DrawableRes.bgSelected);
                vehicleIcon.setImageResource(DrawableRes.icVehicleSelected);
                vehicleDetails.setVisibility(GONE);
                if (injuryClicked) {
                    injuryDetails.setVisibility(VISIBLE);
                    injuryDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    injuryDetails.setVisibility(GONE);
                }
                if (environmentClicked) {
                    vehicleDetails.setVisibility(VISIBLE);
                    vehicleDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    vehicleDetails.setVisibility(GONE);
                }
                vehicleClicked = Boolean.TRUE;
                vehicleIcon.setTag("true");
                vehicleLabel.setVisibility(VISIBLE);
                composedEntity.Vehicle = Boolean.TRUE;
            } else {
                vehicleSection.setBackgroundResource(DrawableRes.bgDefault);
                vehicleIcon.setImageResource(DrawableRes.icVehicle);
                // vehicleDetails is shown whenever vehicle is unselected here, and injuryDetails
                // is hidden only if injury is selected.
                vehicleDetails.setVisibility(VISIBLE);
                if (injuryClicked) {
                    injuryDetails.setVisibility(GONE);
                }
                vehicleClicked = Boolean.FALSE;
                vehicleIcon.setTag("false");
                vehicleLabel.setVisibility(GONE);
                composedEntity.Vehicle = Boolean.FALSE;
            }
            Boolean property = composedEntity.Property;
            if (property != null && property) {
                propertySection.setBackgroundResource(DrawableRes.bgSelected);
                propertyIcon.setImageResource(DrawableRes.icPropertySelected);
                propertyDetails.setVisibility(GONE);
                if (environmentClicked) {
                    environmentDetails.setVisibility(VISIBLE);
                    environmentDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    environmentDetails.setVisibility(GONE);
                }
                propertyClicked = Boolean.TRUE;
                propertyIcon.setTag("true");
                propertyLabel.setVisibility(VISIBLE);
                composedEntity.Property = Boolean.TRUE;
            } else {
                propertySection.setBackgroundResource(DrawableRes.bgDefault);
                propertyIcon.setImageResource(DrawableRes.icProperty);
                propertyDetails.setVisibility(VISIBLE);
                if (environmentClicked) {
                    environmentDetails.setVisibility(GONE);
                }
                propertyClicked = Boolean.FALSE;
                propertyIcon.setTag("false");
                propertyLabel.setVisibility(GONE);
                composedEntity.Property = Boolean.FALSE;
            }
            Boolean environment = composedEntity.Environment;
            if (environment != null && environment) {
                environmentSection.setBackgroundResource(DrawableRes.bgSelected);
                environmentIcon.setImageResource(DrawableRes.icEnvironmentSelected);
                environmentDetails.setVisibility(GONE);
                // Here an unselected vehicle hides vehicleDetails and leaves environmentDetails to
                // the propertyClicked test that follows.
                if (vehicleClicked) {
                    vehicleDetails.setVisibility(VISIBLE);
                    vehicleDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    vehicleDetails.setVisibility(GONE);
                }
                if (propertyClicked) {
                    environmentDetails.setVisibility(VISIBLE);
                    environmentDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                } else {
                    environmentDetails.setVisibility(GONE);
                }
                environmentClicked = Boolean.TRUE;
                environmentIcon.setTag("true");
                environmentLabel.setVisibility(VISIBLE);
                composedEntity.Environment = Boolean.TRUE;
            } else {
                environmentSection.setBackgroundResource(DrawableRes.bgDefault);
                environmentIcon.setImageResource(DrawableRes.icEnvironment);
                environmentClicked = Boolean.FALSE;
                environmentIcon.setTag("false");
                environmentLabel.setVisibility(GONE);
                // environmentDetails is shown whenever environment is unselected in this branch;
                // vehicleDetails is hidden if vehicle is selected.
                environmentDetails.setVisibility(VISIBLE);
                if (vehicleClicked) {
                    vehicleDetails.setVisibility(GONE);
                }
            }
            broadcastState();
        }
    }

    // Vehicle and injury cannot be combined; tells the user so
    private void showCombinedTypeWarning() {
        Boolean vehicle = this.vehicleClicked;
        if (AppUtils.areEqual(vehicle, Boolean.TRUE) && AppUtils.areEqual(injuryClicked, Boolean.TRUE)) {
            new AlertDialog.Builder(getContext())
                    .setTitle(LabelManager.getInstance().getLabel("lblIncidentTypes", 15))
                    .setMessage(LabelManager.getInstance().getLabel("lblCombinedIncidentTypeCannotPerform", 15))
                    .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9),
                            (dialog, which) -> dismissDialog(dialog, which))
                    .show();
        }
    }

    /**
     * Reads CanUpdate into entityUpdatable, treating null as true. setData calls this last, so a
     * non-updatable report disables the tiles even after lockSavedTypes may have made icons
     * clickable again.
     */
    private void applyUpdatePermission() {
        Boolean canUpdate = composedEntity.CanUpdate;
        entityUpdatable = canUpdate != null ? canUpdate : true;
        // Sections and icons are only ever made unclickable here, never clickable again. The click
        // listeners are on the icons, not the sections.
        if (!entityUpdatable) {
            nearMissSection.setClickable(entityUpdatable);
            injurySection.setClickable(entityUpdatable);
            vehicleSection.setClickable(entityUpdatable);
            propertySection.setClickable(entityUpdatable);
            environmentSection.setClickable(entityUpdatable);
            nearMissIcon.setClickable(entityUpdatable);
            injuryIcon.setClickable(entityUpdatable);
            vehicleIcon.setClickable(entityUpdatable);
            propertyIcon.setClickable(entityUpdatable);
            environmentIcon.setClickable(entityUpdatable);
        }
    }

    // Carries witnesses and involved employees over when a near miss becomes another incident type
    private void transferNearMissData() {
        IncidentReportEntity current = this.entity;
        if (current != null) {
            ArrayList<IncidentWitnessEntity> witnesses = current.witnesses;
            if (witnesses != null && witnesses.size() > 0) {
                ArrayList<IncidentWitnessEntity> composedWitnesses = composedEntity.witnesses;
                if (composedWitnesses == null || composedWitnesses.size() == 0) {
                    composedEntity.WitnessYN = DELAY_MS;
                    composedEntity.witnesses = this.entity.witnesses;
                }
            }
        }
        ArrayList<IncidentEmployeeInvolvedEntity> employeesInvolved = composedEntity.employeesInvolved;
        if (employeesInvolved != null && employeesInvolved.size() > 0) {
            // Only the entry at index 0 is flagged as not saved with FirstYN TRUE; later entries
            // keep their flags.
            composedEntity.employeesInvolved.get(0).employeeSaved = false;
            composedEntity.employeesInvolved.get(0).FirstYN = Boolean.TRUE;
        }
        // composedEntity.employeesInvolved is dereferenced here, so it must be non-null whenever
        // entity is set and the manager returns a list.
        if (this.entity != null
                && IncidentDataManager.getInstance().getEmployeesInvolved(this.entity.EntityId) != null
                && composedEntity.employeesInvolved.size() <= 0) {
            // The manager is queried again on every iteration, and entries are inserted at index i
            // in order, so a manager list [a, b] gives composedEntity [a, b] with size 2.
            for (int i = 0; i < IncidentDataManager.getInstance().getEmployeesInvolved(this.entity.EntityId).size(); i++) {
                composedEntity.employeesInvolved.add(i,
                        (IncidentEmployeeInvolvedEntity) IncidentDataManager.getInstance().getEmployeesInvolved(this.entity.EntityId).get(i));
            }
            // Reached with an empty list only when the manager's list was empty too, since the
            // loop starts from an empty list.
            if (composedEntity.employeesInvolved.size() <= 0) {
                composedEntity.EmployeeInvolvedYN = 1001L;
            }
        }
        // The near-miss list is emptied in place rather than replaced, so any other holder of the
        // same list object sees it cleared.
        ArrayList<IncidentNearMissEntity> nearMisses = composedEntity.nearMisses;
        if (nearMisses != null && nearMisses.size() > 0) {
            composedEntity.nearMisses.clear();
        }
        // lockSavedTypes checks this flag to make the four non-near-miss icons clickable again.
        composedEntity.incidentTransferring = true;
    }

    /**
     * Shared OK handler for the combined-type warning.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Yes in the near-miss dialog: the data transfer runs first, and only then are both entities'
     * NearMiss flags cleared. The tiles are not redrawn here, since the click listener has already
     * applied the new selection on screen.
     */
    private void onConfirmTypeChange(DialogInterface dialog, int which) {
        dialog.dismiss();
        transferNearMissData();
        composedEntity.NearMiss = Boolean.FALSE;
        IncidentReportEntity current = this.entity;
        if (current != null) {
            current.NearMiss = Boolean.FALSE;
        }
        broadcastState();
    }

    /**
     * No in the near-miss dialog: clears the four other type flags on both entities, then
     * re-applies the saved-type locks and redraws. NearMiss itself is left alone, so when
     * composedEntity.NearMiss was still TRUE the redraw reselects the near-miss tile and deselects
     * the rest. composedEntity is dereferenced without a check, so it must be non-null.
     */
    private void onCancelTypeChange(DialogInterface dialog, int which) {
        dialog.dismiss();
        IncidentReportEntity composed = composedEntity;
        composed.Vehicle = Boolean.FALSE;
        composed.Injury = Boolean.FALSE;
        composed.Property = Boolean.FALSE;
        composed.Environment = Boolean.FALSE;
        IncidentReportEntity current = this.entity;
        if (current != null) {
            current.Vehicle = Boolean.FALSE;
            current.Injury = Boolean.FALSE;
            current.Property = Boolean.FALSE;
            current.Environment = Boolean.FALSE;
        }
        lockSavedTypes();
        restoreSelection();
    }

    // Asks whether a saved near miss may be changed into another incident type
    private void confirmNearMissChange() {
        if (IncidentDataManager.getInstance().isReportPermissionGranted()
                || !IncidentDataManager.getInstance().isIncidentLocked(composedEntity.EntityId)) {
            new AlertDialog.Builder(getContext()).setCancelable(false)
                    .setTitle(LabelManager.getInstance().getLabel("lblIncidentTypes", 15))
                    .setMessage(LabelManager.getInstance()
                            .getLabel("msgNearMisscannotbecombinedwithotherincidenttypesChangingtheincidenttypewillloseindataAreyousuretochangetheincidenttype",
                                    15))
                    .setPositiveButton(LabelManager.getInstance().getLabel("lblYes", 9),
                            (dialog, which) -> onConfirmTypeChange(dialog, which))
                    .setNegativeButton(LabelManager.getInstance().getLabel("lblNo", 9),
                            (dialog, which) -> onCancelTypeChange(dialog, which))
                    .show();
        }
    }

    // Sends the current selection state to listeners
    public void broadcastState() {
        Intent intent = new Intent("com.quarivo.mobilepro.ui.components.iims.ReportScreencontrol");
        intent.putExtra("EntityComposed", composedEntity);
        intent.putExtra("ClonedIncidentEntity", clonedEntity);
        intent.putExtra("extra", entity);
        intent.putExtra("nearmiss_click", nearMissClicked);
        intent.putExtra("injury_click", injuryClicked);
        intent.putExtra("vehicle_click", vehicleClicked);
        intent.putExtra("property_click", propertyClicked);
        intent.putExtra("environment_click", environmentClicked);
        // Modified is false only when all five tiles are unselected; selecting just property, for
        // example, sends true.
        if (!nearMissClicked && !injuryClicked && !vehicleClicked && !propertyClicked && !environmentClicked) {
            intent.putExtra("Modified", false);
        } else {
            intent.putExtra("Modified", true);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Disables the types already stored in a saved report
    public void lockSavedTypes() {
        IncidentReportEntity cached = (IncidentReportEntity) ObjectCache.getInstance().get("incident_report_1");
        if (cached != null && composedEntity != null && AppUtils.isTrue(cached.Saved)) {
            nearMissIcon.setClickable(false);
            if (AppUtils.isTrue(cached.Vehicle)) {
                vehicleIcon.setClickable(false);
            }
            if (AppUtils.isTrue(cached.Environment)) {
                environmentIcon.setClickable(false);
            }
            if (AppUtils.isTrue(cached.Property)) {
                propertyIcon.setClickable(false);
            }
            if (AppUtils.isTrue(cached.Injury)) {
                injuryIcon.setClickable(false);
            }
            // Runs after the per-type locks, so during a near-miss transfer the four icons reopen
            // even for stored types, while the near-miss icon stays locked.
            if (AppUtils.isTrue(composedEntity.incidentTransferring)) {
                vehicleIcon.setClickable(true);
                environmentIcon.setClickable(true);
                propertyIcon.setClickable(true);
                injuryIcon.setClickable(true);
            }
            // CanUpdate is unboxed here, so a saved cached report must carry a non-null value,
            // unlike applyUpdatePermission which treats null as true. This runs last, so it wins
            // over the reopening above.
            if (!cached.CanUpdate) {
                vehicleIcon.setClickable(false);
                environmentIcon.setClickable(false);
                propertyIcon.setClickable(false);
                injuryIcon.setClickable(false);
            }
        }
        updateSectionVisibility();
    }

    /**
     * Decides which sections and the header appear. Each section shows when the report is new and
     * entity already has that type, or when the applicability flag is set; && binds tighter than
     * ||, so the flag alone suffices. The header is made VISIBLE when the section being shown is
     * the first visible one in near miss, injury, vehicle, environment, property order, and this
     * method never hides it.
     */
    private void updateSectionVisibility() {
        nearMissOverride = IncidentDataManager.getInstance().isNearMissApplicable();
        injuryOverride = IncidentDataManager.getInstance().isInjuryApplicable();
        if (environmentOverride == null) {
            environmentOverride = IncidentDataManager.getInstance().isEnvironmentApplicable();
        }
        if (propertyOverride == null) {
            propertyOverride = IncidentDataManager.getInstance().isPropertyApplicable();
        }
        vehicleOverride = IncidentDataManager.getInstance().isVehicleApplicable();
        lockedFlag = Boolean.FALSE;

        // For a new report clonedEntity.NearMiss is also read, but only once entity.NearMiss and
        // the override are both false.
        if (isNew && entity.NearMiss || nearMissOverride || isNew && clonedEntity.NearMiss) {
            nearMissSection.setVisibility(VISIBLE);
        } else {
            nearMissSection.setVisibility(GONE);
        }
        if (isNew && entity.Injury || injuryOverride) {
            if (nearMissSection.getVisibility() == GONE) {
                headerSection.setVisibility(VISIBLE);
            }
            injurySection.setVisibility(VISIBLE);
        } else {
            injurySection.setVisibility(GONE);
        }
        if (isNew && entity.Vehicle || vehicleOverride) {
            if (nearMissSection.getVisibility() == GONE && injurySection.getVisibility() == GONE) {
                headerSection.setVisibility(VISIBLE);
            }
            vehicleSection.setVisibility(VISIBLE);
        } else {
            vehicleSection.setVisibility(GONE);
        }
        if (isNew && entity.Environment || environmentOverride) {
            if (nearMissSection.getVisibility() == GONE && injurySection.getVisibility() == GONE
                    && vehicleSection.getVisibility() == GONE) {
                headerSection.setVisibility(VISIBLE);
            }
            environmentSection.setVisibility(VISIBLE);
        } else {
            environmentSection.setVisibility(GONE);
        }
        if (isNew && entity.Property || propertyOverride) {
            if (nearMissSection.getVisibility() == GONE && injurySection.getVisibility() == GONE
                    && vehicleSection.getVisibility() == GONE && environmentSection.getVisibility() == GONE) {
                headerSection.setVisibility(VISIBLE);
            }
            propertySection.setVisibility(VISIBLE);
        } else {
            propertySection.setVisibility(GONE);
        }
        // For a new report these show flags replace all five decisions above, so the earlier logic
        // then only affects the header. Example: showInYN TRUE and the rest FALSE leaves only the
        // injury section visible, whatever the applicability flags say.
        if (isNew) {
            injurySection.setVisibility(entity.showInYN ? VISIBLE : GONE);
            vehicleSection.setVisibility(entity.showVehYN ? VISIBLE : GONE);
            propertySection.setVisibility(entity.showPdYN ? VISIBLE : GONE);
            environmentSection.setVisibility(entity.showEnIN ? VISIBLE : GONE);
            nearMissSection.setVisibility(entity.showNmYN ? VISIBLE : GONE);
        }
    }

    // Standard Functions
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LabelManager.getInstance();
        // Loaded from the app's assets on each inflation and applied to all five labels.
        Typeface typeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        nearMissIcon = (ImageView) findViewById(ResourceIds.nearMissIcon);
        injuryIcon = (ImageView) findViewById(ResourceIds.injuryIcon);
        vehicleIcon = (ImageView) findViewById(ResourceIds.vehicleIcon);
        propertyIcon = (ImageView) findViewById(ResourceIds.propertyIcon);
        environmentIcon = (ImageView) findViewById(ResourceIds.environmentIcon);
        nearMissLabel = (TextView) findViewById(ResourceIds.nearMissLabel);
        nearMissLabel.setTypeface(typeface);
        nearMissLabel.setText(LabelManager.getInstance().getLabel("lblIncidentNearMiss", 15));
        injuryLabel = (TextView) findViewById(ResourceIds.injuryLabel);
        injuryLabel.setTypeface(typeface);
        injuryLabel.setText(LabelManager.getInstance().getLabel("lblIncidentInjuryIllness", 15));
        vehicleLabel = (TextView) findViewById(ResourceIds.vehicleLabel);
        vehicleLabel.setTypeface(typeface);
        vehicleLabel.setText(LabelManager.getInstance().getLabel("lblIncidentVehicle", 15));
        propertyLabel = (TextView) findViewById(ResourceIds.propertyLabel);
        propertyLabel.setTypeface(typeface);
        propertyLabel.setText(LabelManager.getInstance().getLabel("lblIncidentProperty", 15));
        environmentLabel = (TextView) findViewById(ResourceIds.environmentLabel);
        environmentLabel.setTypeface(typeface);
        environmentLabel.setText(LabelManager.getInstance().getLabel("lblIncidentEnvironment", 15));
        headerSection = (LinearLayout) findViewById(ResourceIds.headerSection);
        nearMissSection = (LinearLayout) findViewById(ResourceIds.nearMissSection);
        // Tags start as "false" to match the initial FALSE clicked fields.
        nearMissIcon.setTag("false");
        injurySection = (LinearLayout) findViewById(ResourceIds.injurySection);
        injuryIcon.setTag("false");
        vehicleSection = (LinearLayout) findViewById(ResourceIds.vehicleSection);
        vehicleIcon.setTag("false");
        environmentSection = (LinearLayout) findViewById(ResourceIds.environmentSection);
        environmentIcon.setTag("false");
        propertySection = (LinearLayout) findViewById(ResourceIds.propertySection);
        propertyIcon.setTag("false");
        nearMissDetails = (LinearLayout) findViewById(ResourceIds.nearMissDetails);
        injuryDetails = (LinearLayout) findViewById(ResourceIds.injuryDetails);
        vehicleDetails = (LinearLayout) findViewById(ResourceIds.vehicleDetails);
        environmentDetails = (LinearLayout) findViewById(ResourceIds.environmentDetails);
        propertyDetails = (LinearLayout) findViewById(ResourceIds.propertyDetails);
        // Only propertyDetails gets a background here; the other details panels keep their layout
        // background until a redraw or click sets one.
        propertyDetails.setBackgroundColor(Color.parseColor("#1B838B"));
        // When BaseFragment.nearMissClick is set, the near-miss tile is clicked programmatically
        // one second later on this thread's Handler. The listener reads composedEntity, so setData
        // must have run within that second. The static flags are then updated and progress
        // dismissed through BaseFragment.
        if (BaseFragment.nearMissClick) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // performClick invokes the listener directly, so the listener's permission
                    // gate still applies.
                    nearMissIcon.performClick();
                    BaseFragment.backFromReportScreen = true;
                    BaseFragment.nearMissClick = false;
                    BaseFragment.cancleProgress();
                }
            }, 1000L);
        }
        // Near-miss toggle. The gate short-circuits: with report permission granted composedEntity
        // is not read there, which is why the body still null-checks it. The other four labels are
        // hidden in both directions, and unlike the other tiles this listener does not mark the
        // incident type as changed in IncidentDataManager.
        nearMissIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IncidentDataManager.getInstance().isReportPermissionGranted()
                        || !IncidentDataManager.getInstance().isIncidentLocked(composedEntity.EntityId)) {
                    injuryLabel.setVisibility(GONE);
                    vehicleLabel.setVisibility(GONE);
                    propertyLabel.setVisibility(GONE);
                    environmentLabel.setVisibility(GONE);
                    // Selecting near miss resets the other four tiles and writes FALSE to their
                    // flags; deselecting touches only near miss.
                    if (!nearMissClicked) {
                        nearMissSection.setBackgroundResource(DrawableRes.bgSelected);
                        nearMissIcon.setImageResource(DrawableRes.icNearMissSelected);
                        nearMissDetails.setVisibility(GONE);
                        nearMissClicked = Boolean.TRUE;
                        nearMissIcon.setTag("true");
                        nearMissLabel.setVisibility(VISIBLE);
                        IncidentReportEntity composed = composedEntity;
                        if (composed != null) {
                            composed.NearMiss = Boolean.TRUE;
                            composed.Vehicle = Boolean.FALSE;
                            composed.Injury = Boolean.FALSE;
                            composed.Environment = Boolean.FALSE;
                            composed.Property = Boolean.FALSE;
                        }
                        injurySection.setBackgroundResource(DrawableRes.bgDefault);
                        injuryIcon.setImageResource(DrawableRes.icInjury);
                        injuryClicked = Boolean.FALSE;
                        injuryIcon.setTag("false");
                        injuryDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        injuryDetails.setVisibility(VISIBLE);
                        vehicleSection.setBackgroundResource(DrawableRes.bgDefault);
                        vehicleIcon.setImageResource(DrawableRes.icVehicle);
                        vehicleClicked = Boolean.FALSE;
                        vehicleIcon.setTag("false");
                        vehicleDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        vehicleDetails.setVisibility(VISIBLE);
                        propertySection.setBackgroundResource(DrawableRes.bgDefault);
                        propertyIcon.setImageResource(DrawableRes.icProperty);
                        propertyClicked = Boolean.FALSE;
                        propertyIcon.setTag("false");
                        propertyDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        propertyDetails.setVisibility(VISIBLE);
                        environmentSection.setBackgroundResource(DrawableRes.bgDefault);
                        environmentIcon.setImageResource(DrawableRes.icEnvironment);
                        environmentClicked = Boolean.FALSE;
                        environmentIcon.setTag("false");
                        environmentDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        environmentDetails.setVisibility(VISIBLE);
                    } else {
                        nearMissSection.setBackgroundResource(DrawableRes.bgDefault);
                        nearMissIcon.setImageResource(DrawableRes.icNearMiss);
                        nearMissDetails.setVisibility(VISIBLE);
                        nearMissClicked = Boolean.FALSE;
                        nearMissIcon.setTag("false");
                        nearMissLabel.setVisibility(GONE);
                        IncidentReportEntity composed = composedEntity;
                        if (composed != null) {
                            composed.NearMiss = Boolean.FALSE;
                        }
                    }
                    broadcastState();
                }
            }
        });
        // Injury toggle. Beyond the lock gate it requires composedEntity to be unsaved, or to have
        // a DetailReportStatus other than 1000L, or to pass canEditComplete; Saved is unboxed on
        // every pass and DetailReportStatus only for a saved entity, so they must be non-null when
        // reached. Any injury click deselects the near-miss tile on screen, while
        // composedEntity.NearMiss stays as it was.
        injuryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((IncidentDataManager.getInstance().isReportPermissionGranted()
                        || !IncidentDataManager.getInstance().isIncidentLocked(composedEntity.EntityId))
                        && (!composedEntity.Saved
                        || composedEntity.DetailReportStatus.longValue() != 1000L
                        || IncidentDataManager.getInstance().canEditComplete(composedEntity.EntityId))) {
                    nearMissLabel.setVisibility(GONE);
                    nearMissSection.setBackgroundResource(DrawableRes.bgDefault);
                    nearMissIcon.setImageResource(DrawableRes.icNearMiss);
                    nearMissClicked = Boolean.FALSE;
                    // Selecting with vehicle unselected hides injuryDetails and shows
                    // vehicleDetails with #1B838B; with vehicle selected injuryDetails stays
                    // visible. Either way its background becomes #FFFFFFFF.
                    if (!injuryClicked) {
                        injurySection.setBackgroundResource(DrawableRes.bgSelected);
                        injuryIcon.setImageResource(DrawableRes.icInjurySelected);
                        if (!vehicleClicked) {
                            injuryDetails.setVisibility(GONE);
                            vehicleDetails.setVisibility(VISIBLE);
                            vehicleDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        } else {
                            injuryDetails.setVisibility(VISIBLE);
                        }
                        injuryDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                        injuryClicked = Boolean.TRUE;
                        injuryIcon.setTag("true");
                        injuryLabel.setVisibility(VISIBLE);
                        IncidentReportEntity composed = composedEntity;
                        if (composed != null) {
                            composed.Injury = Boolean.TRUE;
                        }
                    } else {
                        // injuryDetails is first hidden, then the vehicle test below decides:
                        // shown with #1B838B when vehicle is unselected, hidden otherwise.
                        injurySection.setBackgroundResource(DrawableRes.bgDefault);
                        injuryIcon.setImageResource(DrawableRes.icInjury);
                        injuryDetails.setVisibility(GONE);
                        nearMissDetails.setVisibility(VISIBLE);
                        nearMissDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        if (!vehicleClicked) {
                            injuryDetails.setVisibility(VISIBLE);
                            injuryDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        } else {
                            injuryDetails.setVisibility(GONE);
                        }
                        injuryClicked = Boolean.FALSE;
                        injuryIcon.setTag("false");
                        injuryLabel.setVisibility(GONE);
                        IncidentReportEntity composed = composedEntity;
                        if (composed != null) {
                            composed.Injury = Boolean.FALSE;
                        }
                    }
                    // The dialogs run when composedEntity is a saved near miss, or else when
                    // entity is. Example: composedEntity unsaved but entity saved with NearMiss
                    // TRUE takes the inner branch and shows the confirmation, plus the warning if
                    // vehicle is also selected; an unsaved report whose entity is unsaved shows
                    // neither.
                    if (!composedEntity.Saved || !AppUtils.isTrue(composedEntity.NearMiss)) {
                        IncidentReportEntity current = entity;
                        if (current != null && current.Saved && AppUtils.isTrue(entity.NearMiss)) {
                            showCombinedTypeWarning();
                            confirmNearMissChange();
                        }
                    } else {
                        showCombinedTypeWarning();
                        confirmNearMissChange();
                    }
                    // Every injury click that passes the gate marks the type as changed, whether
                    // or not a dialog was shown.
                    IncidentDataManager.getInstance().setIncidentTypeChanged(Boolean.TRUE);
                    broadcastState();
                }
            }
        });
        // Vehicle toggle with the same gate as injury; unlike the injury listener it also resets
        // the near-miss icon tag to "false".
        vehicleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((IncidentDataManager.getInstance().isReportPermissionGranted()
                        || !IncidentDataManager.getInstance().isIncidentLocked(composedEntity.EntityId))
                        && (!composedEntity.Saved
                        || composedEntity.DetailReportStatus.longValue() != 1000L
                        || IncidentDataManager.getInstance().canEditComplete(composedEntity.EntityId))) {
                    nearMissLabel.setVisibility(GONE);
                    nearMissSection.setBackgroundResource(DrawableRes.bgDefault);
                    nearMissIcon.setImageResource(DrawableRes.icNearMiss);
                    nearMissClicked = Boolean.FALSE;
                    nearMissIcon.setTag("false");
                    // Selecting: vehicleDetails is hidden unless environment is selected (then
                    // #FFFFFFFF), injuryDetails follows injuryClicked, and nearMissDetails is
                    // hidden only when injury is selected. Example: injury TRUE, environment FALSE
                    // gives injuryDetails VISIBLE with #FFFFFFFF, vehicleDetails GONE and
                    // nearMissDetails GONE.
                    if (!vehicleClicked) {
                        vehicleSection.setBackgroundResource(DrawableRes.bgSelected);
                        vehicleIcon.setImageResource(DrawableRes.icVehicleSelected);
                        vehicleDetails.setVisibility(GONE);
                        if (injuryClicked) {
                            injuryDetails.setVisibility(VISIBLE);
                            injuryDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                        } else {
                            injuryDetails.setVisibility(GONE);
                        }
                        if (environmentClicked) {
                            vehicleDetails.setVisibility(VISIBLE);
                            vehicleDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                        } else {
                            vehicleDetails.setVisibility(GONE);
                        }
                        if (injuryClicked) {
                            nearMissDetails.setVisibility(GONE);
                        } else {
                            nearMissDetails.setVisibility(VISIBLE);
                            nearMissDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        }
                        vehicleClicked = Boolean.TRUE;
                        vehicleIcon.setTag("true");
                        vehicleLabel.setVisibility(VISIBLE);
                        IncidentReportEntity composed = composedEntity;
                        if (composed != null) {
                            composed.Vehicle = Boolean.TRUE;
                        }
                    } else {
                        // Deselecting mirrors that: vehicleDetails reappears with #1B838B unless
                        // environment is selected, and injuryDetails is shown with #1B838B only
                        // when injury is unselected.
                        vehicleSection.setBackgroundResource(DrawableRes.bgDefault);
                        vehicleIcon.setImageResource(DrawableRes.icVehicle);
                        vehicleDetails.setVisibility(GONE);
                        if (injuryClicked) {
                            injuryDetails.setVisibility(GONE);
                        } else {
                            injuryDetails.setVisibility(VISIBLE);
                            injuryDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        }
                        if (environmentClicked) {
                            vehicleDetails.setVisibility(GONE);
                        } else {
                            vehicleDetails.setVisibility(VISIBLE);
                            vehicleDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        }
                        if (injuryClicked) {
                            nearMissDetails.setVisibility(GONE);
                        } else {
                            nearMissDetails.setVisibility(VISIBLE);
                            nearMissDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        }
                        vehicleClicked = Boolean.FALSE;
                        vehicleIcon.setTag("false");
                        vehicleLabel.setVisibility(GONE);
                        IncidentReportEntity composed = composedEntity;
                        if (composed != null) {
                            composed.Vehicle = Boolean.FALSE;
                        }
                    }
                    // Same saved-near-miss test as injury, written with the inner condition
                    // negated; every path marks the type changed, ahead of the dialogs where they
                    // appear.
                    if (!composedEntity.Saved || !AppUtils.isTrue(composedEntity.NearMiss)) {
                        IncidentReportEntity current = entity;
                        if (current == null || !current.Saved || !AppUtils.isTrue(entity.NearMiss)) {
                            IncidentDataManager.getInstance().setIncidentTypeChanged(Boolean.TRUE);
                        } else {
                            showCombinedTypeWarning();
                            IncidentDataManager.getInstance().setIncidentTypeChanged(Boolean.TRUE);
                            confirmNearMissChange();
                        }
                    } else {
                        showCombinedTypeWarning();
                        IncidentDataManager.getInstance().setIncidentTypeChanged(Boolean.TRUE);
                        confirmNearMissChange();
                    }
                    broadcastState();
                }
            }
        });
        // Property toggle with the same gate. Unlike injury and vehicle it shows no combined-type
        // warning, only the near-miss confirmation.
        propertyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((IncidentDataManager.getInstance().isReportPermissionGranted()
                        || !IncidentDataManager.getInstance().isIncidentLocked(composedEntity.EntityId))
                        && (!composedEntity.Saved
                        || composedEntity.DetailReportStatus.longValue() != 1000L
                        || IncidentDataManager.getInstance().canEditComplete(composedEntity.EntityId))) {
                    nearMissLabel.setVisibility(GONE);
                    nearMissSection.setBackgroundResource(DrawableRes.bgDefault);
                    nearMissIcon.setImageResource(DrawableRes.icNearMiss);
                    nearMissClicked = Boolean.FALSE;
                    nearMissIcon.setTag("false");
                    // Selecting hides propertyDetails, and environmentDetails is shown with
                    // #FFFFFFFF only when environment is also selected.
                    if (!propertyClicked) {
                        propertySection.setBackgroundResource(DrawableRes.bgSelected);
                        propertyIcon.setImageResource(DrawableRes.icPropertySelected);
                        propertyDetails.setVisibility(GONE);
                        if (environmentClicked) {
                            environmentDetails.setVisibility(VISIBLE);
                            environmentDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                        } else {
                            environmentDetails.setVisibility(GONE);
                        }
                        propertyClicked = Boolean.TRUE;
                        propertyIcon.setTag("true");
                        propertyLabel.setVisibility(VISIBLE);
                        IncidentReportEntity composed = composedEntity;
                        if (composed != null) {
                            composed.Property = Boolean.TRUE;
                        }
                        if (injuryClicked) {
                            nearMissDetails.setVisibility(GONE);
                        } else {
                            nearMissDetails.setVisibility(VISIBLE);
                            nearMissDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        }
                    } else {
                        // propertyDetails is hidden and then shown again with #1B838B at the end
                        // of this branch, so after deselection it is visible; environmentDetails
                        // is hidden when environment is selected and shown with #1B838B otherwise.
                        propertySection.setBackgroundResource(DrawableRes.bgDefault);
                        propertyIcon.setImageResource(DrawableRes.icProperty);
                        propertyDetails.setVisibility(GONE);
                        if (environmentClicked) {
                            environmentDetails.setVisibility(GONE);
                        } else {
                            environmentDetails.setVisibility(VISIBLE);
                            environmentDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        }
                        if (injuryClicked) {
                            nearMissDetails.setVisibility(GONE);
                        } else {
                            nearMissDetails.setVisibility(VISIBLE);
                            nearMissDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        }
                        propertyDetails.setVisibility(VISIBLE);
                        propertyDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        propertyClicked = Boolean.FALSE;
                        propertyIcon.setTag("false");
                        propertyLabel.setVisibility(GONE);
                        IncidentReportEntity composed = composedEntity;
                        if (composed != null) {
                            composed.Property = Boolean.FALSE;
                        }
                    }
                    // Confirmation runs under the same saved-near-miss test as the other
                    // listeners; the type-changed mark is set afterwards on every path.
                    if (!composedEntity.Saved || !AppUtils.isTrue(composedEntity.NearMiss)) {
                        IncidentReportEntity current = entity;
                        if (current != null && current.Saved && AppUtils.isTrue(entity.NearMiss)) {
                            confirmNearMissChange();
                        }
                    } else {
                        confirmNearMissChange();
                    }
                    IncidentDataManager.getInstance().setIncidentTypeChanged(Boolean.TRUE);
                    broadcastState();
                }
            }
        });
        // Environment toggle with the same gate and the same near-miss handling as property.
        environmentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((IncidentDataManager.getInstance().isReportPermissionGranted()
                        || !IncidentDataManager.getInstance().isIncidentLocked(composedEntity.EntityId))
                        && (!composedEntity.Saved
                        || composedEntity.DetailReportStatus.longValue() != 1000L
                        || IncidentDataManager.getInstance().canEditComplete(composedEntity.EntityId))) {
                    nearMissLabel.setVisibility(GONE);
                    nearMissSection.setBackgroundResource(DrawableRes.bgDefault);
                    nearMissIcon.setImageResource(DrawableRes.icNearMiss);
                    nearMissClicked = Boolean.FALSE;
                    nearMissIcon.setTag("false");
                    // Selecting: vehicleDetails shows with #FFFFFFFF when vehicle is selected and
                    // hides otherwise, and environmentDetails ends VISIBLE with #FFFFFFFF only if
                    // property is selected. Example: vehicle TRUE, property FALSE leaves
                    // vehicleDetails VISIBLE and environmentDetails GONE.
                    if (!environmentClicked) {
                        environmentSection.setBackgroundResource(DrawableRes.bgSelected);
                        environmentIcon.setImageResource(DrawableRes.icEnvironmentSelected);
                        environmentDetails.setVisibility(GONE);
                        if (vehicleClicked) {
                            vehicleDetails.setVisibility(VISIBLE);
                            vehicleDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                        } else {
                            vehicleDetails.setVisibility(GONE);
                        }
                        if (propertyClicked) {
                            environmentDetails.setVisibility(VISIBLE);
                            environmentDetails.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                        } else {
                            environmentDetails.setVisibility(GONE);
                        }
                        environmentClicked = Boolean.TRUE;
                        environmentIcon.setTag("true");
                        environmentLabel.setVisibility(VISIBLE);
                        IncidentReportEntity composed = composedEntity;
                        if (composed != null) {
                            composed.Environment = Boolean.TRUE;
                        }
                        if (injuryClicked) {
                            nearMissDetails.setVisibility(GONE);
                        } else {
                            nearMissDetails.setVisibility(VISIBLE);
                            nearMissDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        }
                    } else {
                        // Deselecting reverses it: vehicleDetails is shown with #1B838B unless
                        // vehicle is selected, and environmentDetails is shown with #1B838B unless
                        // property is selected.
                        environmentSection.setBackgroundResource(DrawableRes.bgDefault);
                        environmentIcon.setImageResource(DrawableRes.icEnvironment);
                        environmentDetails.setVisibility(GONE);
                        if (vehicleClicked) {
                            vehicleDetails.setVisibility(GONE);
                        } else {
                            vehicleDetails.setVisibility(VISIBLE);
                            vehicleDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        }
                        if (propertyClicked) {
                            environmentDetails.setVisibility(GONE);
                        } else {
                            environmentDetails.setVisibility(VISIBLE);
                            environmentDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        }
                        if (injuryClicked) {
                            nearMissDetails.setVisibility(GONE);
                        } else {
                            nearMissDetails.setVisibility(VISIBLE);
                            nearMissDetails.setBackgroundColor(Color.parseColor("#1B838B"));
                        }
                        environmentClicked = Boolean.FALSE;
                        environmentIcon.setTag("false");
                        environmentLabel.setVisibility(GONE);
                        IncidentReportEntity composed = composedEntity;
                        if (composed != null) {
                            composed.Environment = Boolean.FALSE;
                        }
                    }
                    if (!composedEntity.Saved || !AppUtils.isTrue(composedEntity.NearMiss)) {
                        IncidentReportEntity current = entity;
                        if (current != null && current.Saved && AppUtils.isTrue(entity.NearMiss)) {
                            confirmNearMissChange();
                        }
                    } else {
                        confirmNearMissChange();
                    }
                    IncidentDataManager.getInstance().setIncidentTypeChanged(Boolean.TRUE);
                    broadcastState();
                }
            }
        });
    }

    // End Standard Functions

    public IncidentReportEntity getEntity() {
        return entity;
    }

    public void setEntity(IncidentReportEntity entity) {
        this.entity = entity;
    }

    public Boolean getModifiedApplicability() {
        return applicabilityModified;
    }

    public void setModifiedApplicability(Boolean modifiedApplicability) {
        this.applicabilityModified = modifiedApplicability;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    // Binds the entities and refreshes the UI from them
    public void setData(IncidentReportEntity entity, boolean isNew, IncidentReportEntity clonedEntity, IncidentReportEntity composedEntity) {
        this.entity = entity;
        this.isNew = isNew;
        this.clonedEntity = clonedEntity;
        this.composedEntity = composedEntity;
        lockSavedTypes();
        restoreSelection();
        applyUpdatePermission();
    }

}
