/*
 * Shows one training session's details and the outcome row of each employee assigned to it. On
 * view creation, bindDetails fills the header from LmsSyncManager and loads the employees, plans
 * and instructors lists into fields. setupAdapter then hands that employee list to
 * EmployeeAdapter, which looks up each row's outcome, avatar and supervisor while binding. The
 * update-outcome button and row buttons open EmployeesSelectFragment or UpdateOutcomeFragment,
 * through replaceFragmentWithToolbar on tablets and setFragment on phones. Both "view more" links
 * open showNamesDialog, which reads the plans field, so bindDetails must run before it.
 */
package app.lms.outcome

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Base64
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.core.AppContextHolder
import app.core.LabelManager
import app.core.ModuleSyncManager
import app.core.ObjectCache
import app.core.SecurityProvider
import app.lms.sync.LmsSyncManager
import app.res2.DrawableRes
import app.res2.LayoutIds
import app.res2.ResourceIds
import app.ui.bindings.FragmentSessionDetailsBinding
import app.ui.bindings.ItemSessionDetailsBinding
import app.ui.bindings.SessionHeaderBinding
import app.util.AppUtils

import com.quarivo.mobilepro.data.lms.AsssignmentsPlanEntity
import com.quarivo.mobilepro.data.lms.EmployeesEntity
import com.quarivo.mobilepro.data.lms.InstructorsEntity
import com.quarivo.mobilepro.ui.main.JsonFormFragment
import com.quarivo.mobilepro.ui.main.MainActivity

import de.hdodenhof.circleimageview.CircleImageView

class SessionDetailsFragment : JsonFormFragment() {

    private val TAG = SessionDetailsFragment::class.java.simpleName
    private var contentDescription = "Content description for Automation"
    /**
     * Callback from an employee row's update button to the fragment, passing the adapter position
     * of the clicked row.
     */
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
    /**
     * Read from the arguments in onCreateView; bindDetails and the navigation bundles dereference
     * it with !!, so it must be set before those run.
     */
    var courseId: Long? = null
        private set
    var assignmentId: Long? = null
        private set
    /**
     * Passed to resolveInstructorName and listInstructorsByUserId through toString(), so it is
     * used as a string of instructor ids.
     */
    private var instructorId: String? = null

    /**
     * Loaded by bindDetails and shared with EmployeeAdapter, whose getItemCount dereferences it.
     */
    var employees: ArrayList<EmployeesEntity>? = null
        private set
    private var instructors: ArrayList<InstructorsEntity>? = null
    /**
     * Filled by bindDetails and read by showNamesDialog(true), which dereferences it with !!.
     */
    private var plans: ArrayList<AsssignmentsPlanEntity>? = null

    // Supervisor record of the employee whose row was bound last
    var selectedEmployee: EmployeesEntity? = null

    private var recyclerView: RecyclerView? = null
    lateinit var fragmentBinding: FragmentSessionDetailsBinding
    lateinit var sessionBinding: SessionHeaderBinding
    lateinit var itemBinding: ItemSessionDetailsBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only the root of this binding is returned; the recycler view is located within that root
        // by id.
        fragmentBinding = FragmentSessionDetailsBinding.inflate(inflater, container, false)
        val view = fragmentBinding.root
        recyclerView = view.findViewById(ResourceIds.recycler_view)
        // Bundle.getLong returns 0 when the key is missing, so an absent id becomes 0 rather than
        // null here.
        assignmentId = arguments!!.getLong("AssignmentId")
        courseId = arguments!!.getLong("CourseId")
        instructorId = arguments!!.getString("InstructorId")
        sessionBinding = SessionHeaderBinding.inflate(inflater)
        itemBinding = ItemSessionDetailsBinding.inflate(inflater)
        return view
    }

    /**
     * On tablets the host must be MainActivity, because both calls cast activity to it.
     */
    override fun onStart() {
        super.onStart()
        if (checkifDeviceIsTablet()) {
            (activity as MainActivity).setMainVisible(false)
            (activity as MainActivity).setDapFlow(true)
        }
    }

    /**
     * updateTitleBar and bindDetails both need courseId from onCreateView. bindDetails must come
     * before setupAdapter, because the adapter is built from the employees list that bindDetails
     * loads.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableBackArrow = true
        retainInstance = true
        isEnableBackArrow = true
        updateTitleBar()
        bindDetails()
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.setHasFixedSize(true)
        setupAdapter()
    }

    /**
     * Assigned again each time showNamesDialog builds a dialog, so they always point at the views
     * of the newest dialog.
     */
    private lateinit var closeButton: TextView
    private lateinit var infoLayout: LinearLayout
    private lateinit var instructorNames: TextView
    private lateinit var infoText: TextView

    /**
     * Builds a popup listing either all distinct plan names or all distinct instructor user names.
     * Each list is de-duplicated with a HashSet, sorted case-insensitively and joined with ", ".
     * For example, names b, A, b give "A, b". An empty list shows "-".
     */
    private fun showNamesDialog(isForPlans: Boolean) {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity!!.layoutInflater
        val sdialog = inflater.inflate(LayoutIds.lms_info_dialog, null)
        builder.setView(sdialog)
        sdialog.contentDescription = contentDescription

        closeButton = sdialog.findViewById(ResourceIds.close_button)
        infoLayout = sdialog.findViewById(ResourceIds.info_layout)

        instructorNames = sdialog.findViewById(ResourceIds.instructor_names)
        instructorNames.typeface = boldType
        infoText = sdialog.findViewById(ResourceIds.info_lms)
        infoText.typeface = regularType
        closeButton.typeface = regularType
        infoText.typeface = regularType

        val metrics = DisplayMetrics()
        val v = view!!
        (v.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
        // The info area is sized to half the screen height. For example, a 1920 px tall display
        // gives a 960 px high layout.
        val height = metrics.heightPixels.toFloat()
        var params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        params.height = (height * 0.5f).toInt()

        infoLayout.layoutParams = params

        if (isForPlans) {
            val distinctList = HashSet(plans!!.map { it.planName })

            val sortedList = distinctList.sortedWith(String.CASE_INSENSITIVE_ORDER)
            val sortedPlans = ArrayList(sortedList)

            for (i in sortedPlans.indices) {
                val sb = StringBuilder()
                val size = sortedPlans.size

                for (j in 0 until size) {
                    sb.append(sortedPlans[j])
                    if (j < sortedPlans.size - 1) {
                        sb.append(", ")
                    }
                }
                instructorNames.text = sb.toString()
            }

            if (sortedList.isEmpty()) {
                instructorNames.text = "-"
            }
        } else {
            // Instructors are fetched again here rather than reused from the field, so the dialog
            // reflects the current store contents.
            val lms = LmsSyncManager.instance
            instructors = lms.listInstructorsByUserId(instructorId.toString())

            val distinctList = HashSet(instructors!!.map { it.userName })
            val sortedList = distinctList.sortedWith(String.CASE_INSENSITIVE_ORDER)
            val sortedInstructors = ArrayList(sortedList)
            for (i in sortedInstructors.indices) {
                val sb = StringBuilder()
                val size = sortedInstructors.size

                for (j in 0 until size) {
                    sb.append(sortedInstructors[j])
                    if (j < sortedInstructors.size - 1) {
                        sb.append(", ")
                    }
                }
                instructorNames.text = sb.toString()
            }
            if (sortedList.isEmpty()) {
                instructorNames.text = "-"
            }
        }
        val dialog = builder.create()
        dialog.show()
        val window = dialog.window
        // The window exists only after show(), so its background is replaced after the dialog is
        // shown.
        window!!.setBackgroundDrawableResource(DrawableRes.dialog_background)
        closeButton.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Joins every employee's employeePk with commas and then drops the trailing comma. For
     * example, keys 12 and 40 give "12,40". A null or empty list gives "".
     */
    private fun getEmployeeIdsString(): String {
        val ids = StringBuilder()
        if (employees != null && employees!!.size > 0) {
            for (e in employees!!) {
                ids.append(e.employeePk.toString())
                ids.append(",")
            }
            return ids.substring(0, ids.length - 1).toString()
        }
        return ""
    }

    /**
     * Returns the distinct plan names in HashSet iteration order. A null list makes the !! throw,
     * the exception is caught, and the result is an empty list.
     */
    private fun distinctPlanNames(list: ArrayList<AsssignmentsPlanEntity>?): ArrayList<String> {
        val planList = ArrayList<String>()
        try {
            for (plan in list!!)
                planList.add(plan.planName)
            val transformDistinctList: Set<String> = HashSet(planList)
            planList.clear()
            planList.addAll(transformDistinctList)
        } catch (e: Exception) {
        }
        return planList
    }

    /**
     * Fills the header with labels from category 46 and with course, assignment, plan, instructor
     * and completion data. As a side effect it sets the employees, instructors and plans fields
     * that the adapter and dialogs use later.
     */
    fun bindDetails() {
        val labels = LabelManager.instance
        val labelCategory = 46;
        fragmentBinding.header.instructorLabel.text = "${labels.getLabel("lblInstructor", labelCategory)}: "
        fragmentBinding.header.instructorLabel.text = "${labels.getLabel("lblInstructor", labelCategory)}: "
        fragmentBinding.header.instructorLabel.typeface = regularType
        fragmentBinding.header.planLabel.text = "${labels.getLabel("lblPlan", labelCategory)}: "
        fragmentBinding.header.planLabel.typeface = regularType
        fragmentBinding.header.sessionLabel.text = "${labels.getLabel("lblSession", labelCategory)}: "
        fragmentBinding.header.sessionLabel.typeface = regularType
        fragmentBinding.header.dueDateLabel.text = "${labels.getLabel("lblDueDate", labelCategory)}: "
        fragmentBinding.header.dueDateLabel.typeface = regularType
        fragmentBinding.header.updateOutcomeButton.text = "${labels.getLabel("lblUpdateOutcome", labelCategory)}"
        fragmentBinding.header.updateOutcomeButton.typeface = regularType
        fragmentBinding.employeesHeader.text = "${labels.getLabel("lblEmployees", labelCategory)}"
        fragmentBinding.employeesHeader.typeface = boldType
        fragmentBinding.header.completionLabel.text = "${labels.getLabel("lblCompletion", labelCategory)}: "
        fragmentBinding.header.completionLabel.typeface = regularType


        val lms = LmsSyncManager.instance
        val course = lms.getCourseById(courseId!!)
        fragmentBinding.header.courseTitle.text = course?.title
        fragmentBinding.header.courseTitle.typeface = boldType
        fragmentBinding.header.courseDescription.text = course?.description
        fragmentBinding.header.courseDescription.typeface = regularType
        // Must be loaded before getEmployeeIdsString below, which builds the id list passed to the
        // bulk-edit check.
        employees = lms.listEmployeesForOutcome(assignmentId!!, courseId!!)

        val canEditBulk =
            lms.getCanEditBulkOutcomes(assignmentId.toString(), courseId.toString(), getEmployeeIdsString())
        // A result of 0 hides the button with INVISIBLE, so it keeps its space in the header
        // layout. Any other value shows it.
        if (canEditBulk == 0) {
            fragmentBinding.header.updateOutcomeButton.visibility = View.INVISIBLE
        } else {
            fragmentBinding.header.updateOutcomeButton.visibility = View.VISIBLE
        }
        // The current user must be signed in, because currentUser is dereferenced with !!.
        val resolvedInstructorName = resolveInstructorName(
            instructorId.toString(),
            SecurityProvider.getInstance().currentUser!!.Id.toString()
        )
        fragmentBinding.header.instructorName.text = resolvedInstructorName

        fragmentBinding.header.instructorName.typeface = boldType
        instructors = lms.listInstructorsByUserId(instructorId.toString())
        // The "view more" link is made visible only when more than one instructor record is found.
        // Otherwise its visibility stays as the layout defines it.
        if (instructors != null && instructors!!.size > 1) {
            fragmentBinding.header.instructorViewMore.visibility = View.VISIBLE
            fragmentBinding.header.instructorViewMore.text = " ...${labels.getLabel("lblViewMore", labelCategory)}"
            fragmentBinding.header.instructorViewMore.setOnClickListener {
                showNamesDialog(false)
            }

        }
        fragmentBinding.header.instructorViewMore.typeface = boldType

        plans = lms.listAssignmentPlans(assignmentId.toString())
        // The header shows the first plan's name. A null or empty list blanks the name and hides
        // the "view more" link.
        if (plans != null) {
            if (plans!!.size > 0) {
                fragmentBinding.header.planName.text = plans!![0].planName.toString()
            } else {
                fragmentBinding.header.planViewMore.visibility = View.GONE
                fragmentBinding.header.planName.text = ""
            }
        } else {
            fragmentBinding.header.planViewMore.visibility = View.GONE
            fragmentBinding.header.planName.text = ""
        }

        fragmentBinding.header.planViewMore.typeface = boldType
        fragmentBinding.header.planName.typeface = boldType

        val distinctPlans = distinctPlanNames(plans)
        // The plan link is shown only when more than one distinct plan name exists. Several plans
        // sharing one name keep it hidden.
        if (distinctPlans.size > 1) {
            fragmentBinding.header.planViewMore.visibility = View.VISIBLE
            fragmentBinding.header.planViewMore.text = " ...${labels.getLabel("lblViewMore", labelCategory)}"
            fragmentBinding.header.planViewMore.setOnClickListener {
                showNamesDialog(true)
            }
        }

        val assignment = lms.getAssignmentById(assignmentId!!)
        fragmentBinding.header.sessionName.text = assignment?.name
        fragmentBinding.header.sessionName.typeface = boldType

        // When there is no grace expiry date, the due date keeps whatever text the layout gives
        // it.
        if (assignment?.graceExpireDate != null) {
            fragmentBinding.header.dueDate.text =
                String.format("%s", AppUtils.formatDateMedium(assignment.graceExpireDate))
        }
        fragmentBinding.header.dueDate.typeface = boldType

        val completionPercentage = lms.getCompletionPercentage(assignmentId!!, courseId!!)
        // Appends a percent sign to the value. For example, 75 is shown as "75%".
        fragmentBinding.header.completionValue.text = String.format("%s%s", completionPercentage, "%")
        fragmentBinding.header.completionValue.typeface = boldType

        // The recurrence view stays visible only for a non-null, non-zero sequence. When the
        // assignment itself is null, its visibility is left unchanged.
        if (assignment != null) {
            if (assignment.recurrenceSequence != null) {
                if ((assignment.recurrenceSequence == (0).toLong()) == false) {
                    fragmentBinding.header.recurrenceSequence.text =
                        "${labels.getLabel("lblRecurrenceSequence", labelCategory)}: "
                    fragmentBinding.header.recurrenceSequence.text = assignment.recurrenceSequence.toString()
                } else {
                    fragmentBinding.header.recurrenceSequence.visibility = View.GONE
                    fragmentBinding.header.recurrenceSequence.visibility = View.GONE
                }
            } else {
                fragmentBinding.header.recurrenceSequence.visibility = View.GONE
                fragmentBinding.header.recurrenceSequence.visibility = View.GONE
            }
        }

        fragmentBinding.header.recurrenceSequence.typeface = regularType
        fragmentBinding.header.summaryTitle.typeface = boldType
        fragmentBinding.header.employeeCount.typeface = regularType

        // The status block is updated only when the employee list was loaded.
        employees?.let {
            fragmentBinding.header.employeeCount.text = employees?.size.toString()
            val employeeCount = employees!!.size
            val completedCount =
                lms.countCompletedOutcomes(assignmentId!!.toString(), courseId!!.toString())
            // Status icon and button colour depend on how many outcomes are complete
            when (completedCount) {
                // The 0 branch is tested first, so zero completed outcomes out of zero employees
                // gives the not-started icon, not the completed one. This branch leaves the button
                // background unchanged.
                0 -> {
                    fragmentBinding.header.statusIcon.setImageResource(DrawableRes.ic_status_not_started)
                }

                // Matches when every employee has a completed outcome. For example, 5 of 5 gives
                // the completed icon and a green button, while 3 of 5 falls to the in-progress
                // branch with a yellow button.
                employeeCount -> {
                    fragmentBinding.header.statusIcon.setImageResource(DrawableRes.ic_status_completed)
                    fragmentBinding.header.updateOutcomeButton.background = ResourcesCompat.getDrawable(
                        resources,
                        DrawableRes.green_rounded_button,
                        null
                    )

                }

                else -> {
                    fragmentBinding.header.statusIcon.setImageResource(DrawableRes.ic_status_in_progress)
                    fragmentBinding.header.updateOutcomeButton.background = ResourcesCompat.getDrawable(
                        resources,
                        DrawableRes.yellow_rounded_button,
                        null
                    )
                }
            }

        }


        fragmentBinding.header.updateOutcomeButton.setOnClickListener {
            val b = Bundle()
            b.putLong("AssignmentId", assignmentId!!)
            b.putLong("CourseId", courseId!!)
            val employeesSelectFragment = EmployeesSelectFragment()
            employeesSelectFragment.setArguments(b)
            employeesSelectFragment.enableBackArrow = true
            // On tablets the selection fragment is locked and opened through replaceFragmentWithToolbar. This
            // fragment's back arrow is turned off and the options menu is rebuilt. Phones use
            // setFragment without these steps.
            if (checkifDeviceIsTablet())
                employeesSelectFragment.setLocked(true)
            if (checkifDeviceIsTablet()) {
                isEnableBackArrow = (false)
                replaceFragmentWithToolbar(
                    employeesSelectFragment,
                    "lms.view.sessions.employees.select.fragment",
                    true
                )
                invalidateOptionsMenu()
            } else {
                setFragment(
                    employeesSelectFragment,
                    "lms.view.sessions.employees.select.fragment",
                    true
                )
            }
        }
    }

    /**
     * Ignores the requested screen name and always returns to the sessions list screen.
     */
    override fun navigateBack(screenName: String?) {
        super.navigateBack("lms.view.sessions.list.fragment")
    }

    /**
     * Clearing the menu leaves this screen with no option items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
    }

    /**
     * Each row click opens UpdateOutcomeFragment for that single employee, passing the employee
     * key as a one-element list together with the assignment and course ids.
     */
    private fun setupAdapter() {
        val itemOrUserclickListener = object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val bundle = Bundle()
                bundle.putStringArrayList("EmployeeId", arrayListOf(employees!![position].employeePk!!.toString()))
                bundle.putLong("AssignmentId", assignmentId!!)
                bundle.putLong("CourseId", courseId!!)
                // fromScreen carries this screen's tag into UpdateOutcomeFragment.
                bundle.putString("fromScreen", "lms.view.sessions.detail.fragment")
                val updateOutcomeFragment = UpdateOutcomeFragment()
                updateOutcomeFragment.arguments = bundle
                updateOutcomeFragment.enableBackArrow = true
                // Any object cached under lms_update_outcome is removed before
                // UpdateOutcomeFragment opens.
                ObjectCache.getInstance().remove("lms_update_outcome")
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(
                        updateOutcomeFragment,
                        "lms.update.outcome.fragment",
                        true
                    )
                    invalidateOptionsMenu()
                } else {
                    setFragment(
                        updateOutcomeFragment,
                        "lms.update.outcome.fragment",
                        true
                    )
                }
            }
        }
        val adapter = EmployeeAdapter(employees, itemOrUserclickListener)
        recyclerView?.adapter = adapter
    }


    /**
     * Binds one row per employee. Every row makes its own store lookups for icon, outcome,
     * assignment, settings and supervisor during binding.
     */
    inner class EmployeeAdapter constructor(
        private val employees: ArrayList<EmployeesEntity>?,
        private val listener: ItemClickListener
    ) :
        RecyclerView.Adapter<EmployeeAdapter.EmployeeViewHolder>() {
        // Every row has its own view type, so the view type is also the row's position
        override fun getItemViewType(position: Int): Int {
            // Returning the position makes RecyclerView call onCreateViewHolder once per distinct
            // row.
            return position
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): EmployeeViewHolder {
            val viewOfInterest =
                ItemSessionDetailsBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
            val viewHolder = EmployeeViewHolder(viewOfInterest)
            // The position is read when the click happens, so the listener uses the holder's
            // position at that moment rather than the one at creation.
            viewOfInterest.btnViewSessionDetailsUpdateOutcome.setOnClickListener { v: View ->
                listener.onItemClick(v, viewHolder.position)
            }
            return viewHolder

        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
        }

        override fun getItemCount(): Int {
            // Requires a non-null list; the fragment passes the list that bindDetails loaded.
            return employees!!.size
        }

        override fun onBindViewHolder(personViewHolder: EmployeeViewHolder, i: Int) {
            bindEmployee(personViewHolder, i)
        }

        /**
         * Fills one employee row. The outcome lookup is dereferenced with !!, so every listed
         * employee must have an outcome for this assignment and course.
         */
        fun bindEmployee(personViewHolder: EmployeeAdapter.EmployeeViewHolder, i: Int) {
            val employees = employees!![i]

            personViewHolder.nameView.text = employees.fullName
            personViewHolder.nameView.typeface = boldType
            personViewHolder.idView.text = employees.id
            personViewHolder.idView.typeface = boldType
            personViewHolder.scoreLabel.text =
                String.format(
                    "%s: ",
                    LabelManager.instance.getLabel("lblScore", 46)
                )
            personViewHolder.outcomeLabel.text =
                String.format(
                    "%s: ",
                    LabelManager.instance.getLabel("lblOutcome", 46)
                )
            personViewHolder.outcomeLabel.typeface = regularType
            personViewHolder.scoreLabel.typeface = regularType
            val lms = LmsSyncManager.instance
            val base64 = lms.getEmployeeIcon(employees.employeePk)
            // A null or empty icon string shows the default avatar. Otherwise the Base64 text is
            // decoded into a bitmap for the avatar.
            if (!base64.isNullOrEmpty()) {
                val decodedString = Base64.decode(base64, Base64.DEFAULT)
                val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                val bitmapDrawable = BitmapDrawable(resources, decodedByte)
                personViewHolder.avatar.setImageDrawable(bitmapDrawable)
            } else {
                personViewHolder.avatar.setImageResource(DrawableRes.default_avatar)
            }

            val outcome = lms.getOutcomeByAssignmentCourseEmployee(
                assignmentId.toString(),
                courseId.toString(),
                employees.employeePk.toString()
            )

            // Rows whose outcome cannot be edited hide the button with INVISIBLE, so the row keeps
            // its layout.
            if (outcome!!.canEditOutcome == true) {
                personViewHolder.updateButton.visibility = View.VISIBLE
                // The button reads the overdue label from category 9 only when there is no
                // valuation yet and isNotAfterToday is true for the assignment's grace expiry
                // date. Otherwise it reads the update-outcome label.
                personViewHolder.updateButton.text =
                    if (lms.isNotAfterToday(lms.getAssignmentById(assignmentId!!)?.graceExpireDate) && outcome.valuation == null)
                        LabelManager.instance.getLabel("lblOverdue", 9)
                    else LabelManager.instance.getLabel("lblUpdateOutcome", 46)
            } else {
                personViewHolder.updateButton.visibility = View.INVISIBLE
            }

            var score = outcome.score
            // A non-empty score gains a percent sign, so 85 becomes "85%". A null or empty score
            // shows the lblNA label instead.
            score = if (!(score.isNullOrEmpty() || score.equals(
                    "",
                    ignoreCase = true
                ))
            ) "$score%" else String.format(
                "%s",
                LabelManager.instance.getLabel("lblNA", 46)
            )

            personViewHolder.scoreText.text = score
            val outcomeLookupValue = outcome.valuation
            // A null valuation leaves the outcome text blank. Otherwise the status text is looked
            // up from the valuation.
            personViewHolder.outcomeText.text =
                if (outcomeLookupValue == null) "" else lms.getOutcomeStatusByValuation(
                    outcomeLookupValue
                )
            personViewHolder.outcomeText.typeface = boldType
            personViewHolder.scoreText.typeface = boldType
            personViewHolder.updateButton.typeface = regularType

            val moduleS = ModuleSyncManager.instance
            // The setting defaults to false, which hides both training-effectiveness views.
            val enableTrainingEffectiveness = moduleS.getBooleanSetting("EnableTrainingEffectiveness", 46L, false)
            if (enableTrainingEffectiveness) {
                personViewHolder.trainingEffectivenessLabel.text =
                    String.format("%s: ", LabelManager.instance.getLabel("lblTrainingEffectiveness", 46))
                // A null or zero id gives an empty string. Any other id is resolved to a name
                // through LmsSyncManager.
                var trainingEffectiveness = outcome.trainingEffectivenessId.let {
                    if (it != null) {
                        if (it != 0L) LmsSyncManager.instance.getTrainingEffectivenessName(it) else ""
                    } else {
                        ""
                    }
                }
                personViewHolder.trainingEffectivenessText.text = trainingEffectiveness

            } else {
                personViewHolder.trainingEffectivenessLabel.visibility = View.GONE
                personViewHolder.trainingEffectivenessText.visibility = View.GONE
            }
            personViewHolder.trainingEffectivenessText.typeface = boldType
            personViewHolder.trainingEffectivenessLabel.typeface = regularType

            val enableTrainedCertified = moduleS.getBooleanSetting("EnableTrainedCertified", 46L, false)
            // The certified views are shown only when the setting is on and the valuation equals
            // 100. A null or zero type id shows an empty description.
            if (enableTrainedCertified) {
                if (outcome.valuation?.equals(100L) == true) {
                    personViewHolder.certifiedLabel.visibility = View.VISIBLE
                    personViewHolder.certifiedText.visibility = View.VISIBLE
                    personViewHolder.certifiedLabel.text =
                        String.format("%s: ", LabelManager.instance.getLabel("lblTrainedCertified", 46))
                    val certified = outcome.trainedCertifiedTypeId.let {
                        if (it != null) {
                            if (it != 0L) LmsSyncManager.instance.getLookupDescriptionById(it) else ""
                        } else {
                            ""
                        }
                    }
                    personViewHolder.certifiedText.text = certified
                } else {
                    personViewHolder.certifiedLabel.visibility = View.GONE
                    personViewHolder.certifiedText.visibility = View.GONE
                }

            } else {
                personViewHolder.certifiedLabel.visibility = View.GONE
                personViewHolder.certifiedText.visibility = View.GONE
            }
            personViewHolder.certifiedText.typeface = boldType
            personViewHolder.certifiedLabel.typeface = regularType

            // Runs on every bind, so the field is overwritten each time a row is bound. A null
            // employee id leaves the supervisor text blank.
            selectedEmployee = employees.id?.let { lms.getSupervisorByEmployeeId(it) }
            personViewHolder.supervisorLabel.text =
                String.format("%s: ", LabelManager.instance.getLabel("lblSupervisor", 46))
            personViewHolder.supervisorText.text =
                selectedEmployee?.supervisorName ?: ""
            personViewHolder.supervisorText.typeface = boldType
            personViewHolder.supervisorLabel.typeface = regularType

            // Only a valuation of exactly 30, or of 100 and above, turns the button green. Other
            // values keep the background from the layout.
            if (outcome.valuation != null && (outcome.valuation == (30).toLong() ||
                        outcome.valuation!! >= 100.toLong())
            ) {
                personViewHolder.updateButton.background = ResourcesCompat.getDrawable(
                    resources,
                    DrawableRes.green_rounded_button,
                    null
                )
            }
        }

        /**
         * Holds the row's views taken once from the binding, so binding reads them from fields.
         */
        inner class EmployeeViewHolder(itemView: ItemSessionDetailsBinding) :
            RecyclerView.ViewHolder(itemView.root) {
            val avatar: CircleImageView = itemView.ivViewSessionEmployee
            val nameView: TextView = itemView.tvViewSessionDetailsEmployeeName
            val idView: TextView = itemView.tvViewSessionDetailsEmployeeId
            val updateButton: Button = itemView.btnViewSessionDetailsUpdateOutcome
            val scoreLabel: TextView = itemView.tvViewSessionDetailsScoreLabel
            val scoreText: TextView = itemView.tvViewSessionDetailsScoreText
            val outcomeLabel: TextView = itemView.tvViewSessionDetailsOutcomeLabel
            val outcomeText: TextView = itemView.tvViewSessionDetailsOutcomeText
            val trainingEffectivenessLabel: TextView = itemView.tvViewSessionDetailsTrainingEffectivenessLabel
            val trainingEffectivenessText: TextView = itemView.tvViewSessionDetailsTrainingEffectivenessText
            val supervisorLabel: TextView = itemView.tvViewSessionSupervisorLabel
            val supervisorText: TextView = itemView.tvViewSessionSupervisorText
            val certifiedLabel: TextView = itemView.tvViewSessionDetailsTrainedCertifiedLabel
            val certifiedText: TextView = itemView.tvViewSessionDetailsTrainedCertifiedText

        }


    }

    /**
     * Splits the comma-separated ids and checks whether the current user's instructor record is
     * among them. If it is, that user's name is returned. Otherwise the names come from
     * getInstructorNameByIds for the whole string. For example, ids "5,9" with a current-user
     * instructor id of 9 return that user's name. Split always yields at least one element, so the
     * empty result comes only from a null string.
     */
    fun resolveInstructorName(idsString: String?, userId: String): String {
        val idsOriginal = idsString?.split(",")
        return if (!idsOriginal.isNullOrEmpty()) {
            val lms = LmsSyncManager.instance
            val instructorNameByUserId = lms.getInstructorByUserId(userId)
            if (instructorNameByUserId != null) {
                if (idsOriginal.contains(instructorNameByUserId.id.toString()))
                    instructorNameByUserId.userName.toString()
                else
                    lms.getInstructorNameByIds(idsString)
            } else {
                lms.getInstructorNameByIds(idsString)
            }
        } else {
            ""
        }
    }

    /**
     * Sends the toolbar title and bottom-bar flag to the main activity as a local broadcast.
     */
    private fun updateTitleBar() {
        val toolbar = Intent("com.quarivo.mainactivity.updatetoolbar")
        val lms = LmsSyncManager.instance
        val value = lms.getCourseById(courseId!!)?.title
        if (value != "" && !value.isNullOrEmpty()) {
            toolbar.putExtra("key_title", "")
        } else {
            toolbar.putExtra("key_title", value)
        }
        // The title extra is set again here with the course title
        toolbar.putExtra("key_title", lms.getCourseById(courseId!!)?.title)
        // Hides the bottom bar while this screen is shown. LocalBroadcastManager delivers the
        // intent only to receivers inside this app process.
        toolbar.putExtra("bottom_bar", false)
        LocalBroadcastManager.getInstance(AppContextHolder.instance.context!!).sendBroadcast(toolbar)
    }
}
