/*
 * Shows a list of nearby card readers found during a scan, driven by the activity-scoped view
 * model's state. onViewCreated binds the views and the adapter, then observes the state; each
 * Scanning state updates the header, the reader image, the toolbar title and the adapter's items.
 * On a fresh view, an entrance animation fades in the header and slides the list up. The adapter's
 * staged items are applied only once animationDone is set, either by the animation's end action or
 * directly on a restored view. Transition names for shared elements are collected in
 * pendingReaderKeys and exposed through getImageIds.
 */
package app.reader

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cardreader.MirivoModel
import app.cardreader.DeviceColor
import app.layoutspec.SpecFactory
import app.livedata.LiveDataBridge
import app.modelpicker.Device
import app.settings.ReadersSettingsViewModel.Action
import app.settings.ReadersSettingsViewModel.State
import app.settings2.FontScaleUtil
import app.ui.util.LazyAnimatable
import androidx.transition.TransitionInflater
import com.google.android.material.appbar.AppBarLayout
import com.zalsavel.payments.android.ui.readers.ScrollBehavior
import com.zalsavel.ui.components.presentationarea.OttoPresentationAreaComponent
import resources.DimenIds
import resources.DrawableIds
import resources.IntegerIds
import resources.LayoutIds
import resources.StringIds
import resources.TransitionIds
import resources.ViewIds
import java.util.concurrent.TimeUnit
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

class ReaderFragment : Fragment(), ReaderHost {

  /**
   * Scoped to the activity's ViewModelStore, so every fragment using that store gets this same
   * instance and its state.
   */
  private val viewModel: PairingViewModel by createViewModelLazy(PairingViewModel::class, { requireActivity().viewModelStore })

  private var screenDensity: Float = 1f

  private lateinit var recyclerView: RecyclerView
  private lateinit var readerImage: ImageView
  private lateinit var readerImageOverlay: ImageView
  private lateinit var scanningHeaderBackground: ImageView
  private lateinit var scanningHeaderTitle: TextView
  private lateinit var scanningHeaderDescription: TextView
  private lateinit var scanningHeaderOverlay: ImageView
  private lateinit var headerContainer: ConstraintLayout
  private lateinit var toolbar: Toolbar
  private lateinit var adapter: ReaderAdapter

  /**
   * Built for each new view in onViewCreated, started whenever a Scanning state is shown, and
   * stopped in onDestroyView.
   */
  private lateinit var mirivoV2CodeAnimation: Animatable

  private lateinit var readerInfoView: View
  private lateinit var scanningHeader: OttoPresentationAreaComponent

  /**
   * Gates whether a new state may push its items into the adapter at once or must wait for the
   * entrance animation to end.
   */
  private var animationDone = false
  /**
   * Accumulates across states and is never cleared here; being a set, a key added again on a later
   * state is stored only once.
   */
  private val pendingReaderKeys = mutableSetOf<String>()
  private lateinit var transitionInflater: TransitionInflater

  /**
   * Header background and texts fade in over scanning_header_fade_duration after waiting
   * reader_list_animation_duration; the list slides up over reader_list_animation_duration after
   * the same wait.
   */
  private fun startEntranceAnimation() {
    if (isDetached) return
    val textDuration = resources.getInteger(IntegerIds.reader_list_animation_duration).toLong()
    val listDuration = resources.getInteger(IntegerIds.reader_list_animation_duration).toLong()
    val startDelay = resources.getInteger(IntegerIds.scanning_header_fade_duration).toLong()

    scanningHeaderBackground.alpha = 0f
    scanningHeaderTitle.alpha = 0f
    scanningHeaderDescription.alpha = 0f
    // Starts the list one full height below its place, so it slides in from beyond its own bounds;
    // this needs a measured height.
    recyclerView.translationY = recyclerView.height.toFloat()

    scanningHeaderBackground
      .animate()
      .alpha(1f)
      .setDuration(startDelay)
      .setStartDelay(textDuration)
      .setInterpolator(LinearInterpolator())

    scanningHeaderTitle
      .animate()
      .alpha(1f)
      .setDuration(startDelay)
      .setStartDelay(textDuration)
      .setInterpolator(LinearInterpolator())

    scanningHeaderDescription
      .animate()
      .alpha(1f)
      .setDuration(startDelay)
      .setStartDelay(textDuration)
      .setInterpolator(LinearInterpolator())

    recyclerView
      .animate()
      .translationY(0f)
      .setDuration(listDuration)
      .setStartDelay(textDuration)
      .setInterpolator(LinearOutSlowInInterpolator())
      .withEndAction {
        // Runs only if the slide ends normally, since a cancel skips end actions; it applies the
        // staged items, and with more than 2 items moves focus to the header and announces it.
        animationDone = true
        adapter.updateItems()
        if (adapter.itemCount > 2) {
          headerContainer.requestFocus()
          headerContainer.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
      }
  }

  override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
    return layoutInflater.inflate(LayoutIds.fragment_reader_list, viewGroup, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Cancelling the list animation keeps its end action from touching the adapter and header
    // after the view is gone.
    recyclerView.animate().cancel()
    scanningHeaderTitle.animate().cancel()
    scanningHeaderDescription.animate().cancel()
    mirivoV2CodeAnimation.stop()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Holds the enter transition for at most one second; it is released at the end of this method.
    postponeEnterTransition(1, TimeUnit.SECONDS)

    screenDensity = resources.displayMetrics.scaledDensity

    scanningHeader = ViewCompat.requireViewById(view, ViewIds.scanning_header)

    recyclerView = ViewCompat.requireViewById(view, ViewIds.recycler_view)
    toolbar = ViewCompat.requireViewById<Toolbar>(view, ViewIds.toolbar).apply {
      setNavigationOnClickListener { activity?.onBackPressed() }
    }
    readerImage = ViewCompat.requireViewById(view, ViewIds.reader_image)
    readerImageOverlay = ViewCompat.requireViewById(view, ViewIds.reader_image_overlay)
    scanningHeaderBackground = ViewCompat.requireViewById(view, ViewIds.scanning_header_background)
    scanningHeaderTitle = ViewCompat.requireViewById(view, ViewIds.scanning_header_title)
    scanningHeaderDescription = ViewCompat.requireViewById(view, ViewIds.scanning_header_description)
    headerContainer = ViewCompat.requireViewById(view, ViewIds.header_container)
    // Both names refer to the same view, so the overlay shown by the header is the image overlay.
    scanningHeaderOverlay = readerImageOverlay
    readerInfoView = ViewCompat.requireViewById<View>(view, ViewIds.reader_info).apply {
      setOnClickListener { viewModel.dispatch(Action.Info.INSTANCE) }
    }
    adapter = ReaderAdapter(layoutInflater)
    recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    recyclerView.adapter = adapter
    // With no item animator, replacing the list's items shows no change animations.
    recyclerView.itemAnimator = null
    ViewCompat.requireViewById<AppBarLayout>(view, ViewIds.app_bar).apply {
      val params = layoutParams as CoordinatorLayout.LayoutParams
      // The behavior is attached to the app bar's layout params, which are reassigned so the
      // change takes effect.
      params.behavior = ScrollBehavior(recyclerView)
      layoutParams = params
    }
    // Reset for every new view, since the fragment instance can outlive the previous view. A
    // restored view skips the entrance animation, so its list is shown directly.
    animationDone = savedInstanceState != null
    mirivoV2CodeAnimation = LazyAnimatable(readerImageOverlay, DrawableIds.mirivo_v2_code_animation)
    // Bound to the view's lifecycle, so updates stop when the view is destroyed and restart for a
    // new one.
    LiveDataBridge.toLiveData(viewModel.state).observe(viewLifecycleOwner, stateObserver)
    // Posting defers the animation until after layout, when recyclerView.height is known; a
    // restored view never runs it.
    if (savedInstanceState == null) view.post { startEntranceAnimation() }
    startPostponedEnterTransition()
  }

  override fun navigateForward(c1: Class<out Fragment>) {
    // nothing to do when this screen is left
  }

  /**
   * Returns the live set itself, so keys added by callers land in this fragment's set.
   */
  override fun getImageIds(): MutableSet<String> = pendingReaderKeys

  /**
   * Only a PairingFragment target sets the exit transition; any other class or null leaves it
   * unchanged. It relies on transitionInflater from onCreate.
   */
  override fun hideConfirmation(c1: Class<out Fragment>?) {
    if (c1 == PairingFragment::class.java) {
      exitTransition = transitionInflater.inflateTransition(TransitionIds.reader_list_exit)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Created here so that hideConfirmation can inflate transitions later.
    transitionInflater = TransitionInflater.from(requireContext())
    reenterTransition = transitionInflater.inflateTransition(TransitionIds.reader_list_enter)
  }

  companion object Factory {
    fun createFragment(): Fragment {
      return ReaderFragment()
    }
  }

  private val stateObserver = Observer<State> { state ->
    dispatchState(state)
  }

  private fun onReaderClick(deviceName: String) {
    viewModel.dispatch(Action.BondDevice(deviceName))
  }

  /**
   * Only Scanning states change the screen; every other state is ignored.
   */
  private fun dispatchState(state: State) {
    if (state is State.Scanning) {
      showReaderState(state)
    }
  }

  private fun showReaderState(state: State.Scanning) {
    // INVISIBLE keeps the info view's space in the layout, unlike the GONE used for the header
    // below.
    readerInfoView.visibility = if (state.isFiltered) {
      View.VISIBLE
    } else {
      View.INVISIBLE
    }
    scanningHeader.visibility = if (state.device == MirivoModel.MirivoV2) {
      View.VISIBLE
    } else {
      View.GONE
    }
    // The key is built from the string form of state.device and also becomes the reader image's
    // transition name.
    val imageKey = "readerImage-${state.device}"
    getImageIds().add(imageKey)
    ViewCompat.setTransitionName(readerImage, imageKey)
    showScanningHeader()
    // Building the items also registers each reader's transition keys in pendingReaderKeys.
    val readerList = state.readers.map { r -> buildReaderItem(r, state.device) }
    // The spec's height field is used as the image resource and its width field as the toolbar
    // title resource.
    val imageSpec = SpecFactory.selectSpec(state.device, DeviceColor.Unknown)
    // At a large font scale the reader image is neither shown nor updated.
    if (!FontScaleUtil.isLargeFontScale(requireContext())) {
      readerImage.visibility = View.VISIBLE
      readerImage.setImageResource(imageSpec.height)
    }
    toolbar.setTitle(imageSpec.width)
    // Items are staged first; before the entrance animation ends they wait for its end action to
    // apply them.
    adapter.setPendingItems(readerList).apply {
      if (animationDone) updateItems()
    }
  }

  private fun showScanningHeader() {
    mirivoV2CodeAnimation.start()
    scanningHeaderTitle.setText(StringIds.scanning_header_title)
    scanningHeaderDescription.text = androidx.core.text.HtmlCompat.fromHtml(getString(StringIds.scanning_header_description), 63)
    scanningHeaderTitle.visibility = View.VISIBLE
    scanningHeaderDescription.visibility = View.VISIBLE
    scanningHeaderOverlay.visibility = View.VISIBLE
    // At a large font scale the header keeps its layout height.
    if (!FontScaleUtil.isLargeFontScale(requireContext())) {
      resizeHeader()
    }
  }

  private fun resizeHeader() {
    // The dimension is truncated to whole pixels, so 120.7 becomes 120.
    val size = resources.getDimension(DimenIds.scanning_header_height).toInt()

    headerContainer.layoutParams.let { container ->
      if (container.height != size) {
        container.height = size
        headerContainer.layoutParams = container

        scanningHeaderBackground.layoutParams.let { bg ->
          bg.height = size * 2
          scanningHeaderBackground.layoutParams = bg
        }

        headerContainer.requestLayout()
      }
    }
  }

  /**
   * For a rawName of R1 the keys are readerImage-R1 and readerItemContainer-R1, both registered
   * before the item is returned. The click callback receives the device address and dispatches
   * BondDevice with it.
   */
  private fun buildReaderItem(device: Device, model: MirivoModel): ReaderAdapter.ReaderInfo {
    val spec = SpecFactory.selectSpec(model, device.color)
    val readerKey = "readerImage-${device.rawName}"
    val containerKey = "readerItemContainer-${device.rawName}"
    getImageIds().add(readerKey)
    getImageIds().add(containerKey)
    return ReaderAdapter.ReaderInfo(
      { address -> onReaderClick(address) },
      device.address,
      device.rawName,
      readerKey,
      containerKey,
      spec.height,
      spec.width,
      false
    )
  }
}
