/*
 * Walks the user through unmet prerequisites one screen at a time and reports the outcome through
 * the parent FragmentManager. Builder encodes the requirement and scope enums by name into
 * arguments. onViewCreated decodes them, prepending Authentication when a scope is set. Each
 * emission of the observed requirement state is evaluated against that list: Unmet shows one
 * requirement whose button opens the matching settings screen, login or permission request. Any
 * other result finishes, after a session check and possibly a login when a scope was given, by
 * posting a Bundle under RESULT_TAG with a success or failure code.
 */
package app.requirements

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.livedata.LiveDataBridge
import app.auth.model.AuthData
import com.telrirex.vendeya.R
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import login.LoginHandler
import net.ixrino.TransactionType
import di.Registry
import di.Key
import java.util.concurrent.TimeUnit

class RequirementsFragment : Fragment() {
    /**
     * Both dependencies are resolved from the registry on first access rather than at
     * construction.
     */
    private val requirementsState: Requirements by lazy {
        Registry.INSTANCE.resolve(
            Key(Requirements::class.java),
            null
        )
    }

    private val loginHandler: LoginHandler by lazy {
        Registry.INSTANCE.resolve(
            Key(LoginHandler::class.java),
            null
        )
    }

    /**
     * The requirement now on screen; showRequirement compares against it so it doesn't redraw
     * while that requirement stays unmet.
     */
    private var currentRequirement: Requirement? = null

    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var image: ImageView
    private lateinit var button: Button
    private lateinit var icon: ImageView
    private lateinit var toolbar: Toolbar

    /**
     * Holds true for a permission whose last request was denied, as written by
     * updatePermissionResults.
     */
    private val permissionResults = mutableMapOf<String, Boolean>()
    /**
     * Registered during construction, as the Activity Result API requires registration before the
     * fragment is started; the returned grant map goes to updatePermissionResults.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), {
            updatePermissionResults(it)
        })

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_requirements, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = view.requireViewById(R.id.requirement_title)
        description = view.requireViewById(R.id.requirement_description)
        image = view.requireViewById(R.id.requirement_image)
        button = view.requireViewById(R.id.requirement_button)
        icon = view.requireViewById(R.id.requirement_icon)
        // Reset for each new view, so the next Unmet emission always fills the recreated view
        // instead of skipping it as unchanged.
        currentRequirement = null

        toolbar = view.requireViewById<Toolbar>(R.id.toolbar)
        // Navigating back counts as failure.
        toolbar.setNavigationOnClickListener {
            finishWithResult(RESULT_EXTRA_CODE_FAILED)
        }

        val scopes = scopesFromArgs()
        // Missing arguments become an empty list. With a scope, Authentication is inserted at
        // index 0 unless already present, e.g. [BluetoothEnabled] becomes [Authentication,
        // BluetoothEnabled].
        val mutableRequirements = requirementsFromArgs()?.toMutableList() ?: mutableListOf()
        if (scopes != null && !mutableRequirements.contains(Requirement.Authentication)) {
            mutableRequirements.add(0, Requirement.Authentication)
        }

        // Tied to viewLifecycleOwner, so every emission while the view exists is re-evaluated
        // against the same list, and observing ends with the view.
        LiveDataBridge.toLiveData(requirementsState.state).observe(viewLifecycleOwner, {
            when (val result = evaluate(it, mutableRequirements)) {
                is Requirements.State.Unmet -> {
                    showRequirement(result.permissions)
                    // Starts the transition postponed in onCreate once a requirement is drawn;
                    // otherwise the one-second timeout starts it.
                    startPostponedEnterTransition()
                }

                else -> {
                    // With a scope, success needs a valid session for it; an invalid one starts a
                    // login for that scope instead.
                    if (scopes != null) {
                        loginHandler.checkSession(scopes) { isValidSession ->
                            if (isValidSession) {
                                finishWithResult(RESULT_EXTRA_CODE_SUCCESS)
                            } else {
                                startLogin(scopes)
                            }
                        }
                    } else {
                        finishWithResult(RESULT_EXTRA_CODE_SUCCESS)
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition until startPostponedEnterTransition is called or one second
        // passes.
        postponeEnterTransition(1L, TimeUnit.SECONDS)
    }

    /**
     * parentFragmentManager throws IllegalStateException when the fragment isn't attached;
     * returning null lets finishWithResult drop the result instead of crashing.
     */
    private val fragmentManagerOrNull: FragmentManager?
        get() {
            return try {
                parentFragmentManager
            } catch (e: Exception) {
                null
            }
        }

    /**
     * Decodes names written by Builder; valueOf throws IllegalArgumentException for any string
     * that isn't a Requirement constant.
     */
    private fun requirementsFromArgs(): List<Requirement>? {
        return arguments?.getStringArray(EXTRA_REQUIREMENTS)?.let { array ->
            array.map {
                Requirement.valueOf(it)
            }
        }
    }

    /**
     * Same decoding for the single scope, which also drives the Authentication insertion in
     * onViewCreated.
     */
    private fun scopesFromArgs(): TransactionType? {
        return arguments?.getString(EXTRA_SCOPES)?.let {
            TransactionType.valueOf(it)
        }
    }

    private fun loginFromAuthentication() {
        loginHandler.login(requireActivity(), null)
    }

    private fun enableBluetooth() {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivity(intent)
    }

    private fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivity(intent)
    }

    private fun requestLocationPermission() {
        // A true entry means the previous request was denied, so the app details settings screen
        // opens instead of asking again. With no entry or false, the system permission dialog is
        // launched.
        val alreadyAsked = permissionResults[Manifest.permission.ACCESS_FINE_LOCATION] == true
        if (alreadyAsked) {
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().packageName, null)
            )
            startActivity(intent)
        } else {
            permissionLauncher.launch(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            )
        }
    }

    private fun updatePermissionResults(map: Map<String, Boolean>) {
        for ((permission, isGranted) in map) {
            // remember which permissions were denied
            permissionResults[permission] = !isGranted
        }
    }

    private fun showRequirement(requirements: List<Requirement>) {
        // Example: if BluetoothEnabled is showing and the new list is [Authentication,
        // BluetoothEnabled], the screen stays on Bluetooth even though Authentication comes first.
        if (currentRequirement != null && requirements.contains(currentRequirement!!)) {
            return // dont change the UI if the current requirement is still missing
        }

        // The list must be non-empty, as first() throws on an empty one.
        val requirement = requirements.first()
        currentRequirement = requirement

        // Only Authentication gets its own button label, and every other requirement uses the
        // platform OK string. Both location requirements share image, title and description.
        val buttonResId = when (requirement) {
            Requirement.Authentication -> R.string.requirement_authentication_button
            else -> android.R.string.ok
        }

        val imageId = when (requirement) {
            Requirement.Authentication -> R.drawable.requirement_authentication
            Requirement.FineLocationPermission, Requirement.LocationEnabled -> R.drawable.requirement_location
            Requirement.BluetoothEnabled -> R.drawable.requirement_bluetooth
        }

        val titleResId = when (requirement) {
            Requirement.Authentication -> R.string.requirement_authentication_title
            Requirement.FineLocationPermission, Requirement.LocationEnabled -> R.string.requirement_location_title
            Requirement.BluetoothEnabled -> R.string.requirement_bluetooth_title
        }

        val descResId = when (requirement) {
            Requirement.Authentication -> R.string.requirement_authentication_description
            Requirement.FineLocationPermission, Requirement.LocationEnabled -> R.string.requirement_location_description
            Requirement.BluetoothEnabled -> R.string.requirement_bluetooth_description
        }

        image.visibility = View.VISIBLE
        image.setImageResource(imageId)
        title.setText(titleResId)
        description.setText(descResId)
        button.setText(buttonResId)

        // Replacing the listener on each redraw binds the button to the requirement now shown.
        button.setOnClickListener {
            handleRequirementAction(requirement)
        }
    }

    private fun handleRequirementAction(requirement: Requirement) {
        when (requirement) {
            Requirement.Authentication -> loginFromAuthentication()
            Requirement.BluetoothEnabled -> enableBluetooth()
            Requirement.LocationEnabled -> openLocationSettings()
            Requirement.FineLocationPermission -> requestLocationPermission()
        }
    }

    /**
     * The provider login finishes the fragment with the success or failure code matching its
     * result.
     */
    private fun startLogin(provider: TransactionType) {
        loginHandler.loginWithProvider(requireActivity(), provider) { result ->
            if (result is Success) {
                val authData: AuthData = result.value
                finishWithResult(RESULT_EXTRA_CODE_SUCCESS)
            }

            if (result is Failure) {
                val error: Throwable = result.error
                finishWithResult(RESULT_EXTRA_CODE_FAILED)
            }
        }
    }

    /**
     * Listeners on RESULT_TAG read RESULT_EXTRA_CODE as 1 for success or 0 for failure. The
     * fragment itself isn't removed here.
     */
    private fun finishWithResult(code: Int) {
        val result = Bundle().apply {
            putInt(RESULT_EXTRA_CODE, code)
        }

        fragmentManagerOrNull?.setFragmentResult(
            RESULT_TAG,
            result
        )
    }

    /**
     * Collects optional requirements and one scope. build stores only what was set, so an
     * untouched builder yields a fragment with an empty requirement list and no scope.
     */
    class Builder {
        private var requirements: List<Requirement>? = null
        private var scopes: TransactionType? = null

        fun build(): RequirementsFragment {
            val args = Bundle().apply {
                requirements?.let {
                    putStringArray(EXTRA_REQUIREMENTS, it.map { r -> r.name }.toTypedArray())
                }
                scopes?.let {
                    putString(EXTRA_SCOPES, it.name)
                }
            }

            return RequirementsFragment().apply {
                arguments = args
            }
        }

        fun addRequirement(requirement: Requirement): Builder {
            // Each call builds a new list with the requirement appended, keeping insertion order
            // and allowing duplicates.
            requirements = (requirements ?: emptyList()) + requirement
            return this
        }

        fun setScopes(scope: TransactionType): Builder {
            scopes = scope
            return this
        }
    }

    companion object {
        private const val RESULT_TAG = "RequirementsFragment:RESULT_TAG"
        private const val RESULT_EXTRA_CODE = "RequirementsFragment:RESULT_EXTRA_CODE"

        const val RESULT_EXTRA_CODE_FAILED = 0
        const val RESULT_EXTRA_CODE_SUCCESS = 1

        private const val EXTRA_REQUIREMENTS = "RequirementsFragment:EXTRA_REQUIREMENTS"
        private const val EXTRA_SCOPES = "RequirementsFragment:EXTRA_SCOPES"

    }
}
