/*
 * Shows a home screen for mobile operators: a center card (card_view_3) holds the current
 * operator, four side cards hold the others, and tiles lead to other screens. Operator data
 * arrives through HomeViewModel LiveData. operatorObserver stores the list, reports the current
 * operator id to the view model and, once at least five operators exist, fills the cards through
 * loadView. renderView recolors the toolbar, icons and center images in the color of the operator
 * it receives. Tapping a side card swaps that card's index with currentOperator and reports the
 * new id through setCurrentOperator. Operator ids are 1-based and index both the injected opImage
 * bitmaps and listColor, so each list needs an entry for every id.
 */
package uz.ecma.ussdc006.ui.main.home

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import javax.inject.Inject

import uz.ecma.domain.models.Operator
import uz.ecma.domain.models.enams.Language
import uz.ecma.ussdc006.R
import uz.ecma.ussdc006.ui.base.BaseScreen
import uz.ecma.ussdc006.ui.main.MainActivity
import uz.ecma.ussdc006.util.RunUssd
import uz.ecma.ussdc006.viewmodles.ViewModelProvideFactory

/**
 * Dependencies are field-injected and are read from onViewCreate onward, so injection must finish
 * before the view is set up.
 */
class HomeScreen : BaseScreen(R.layout.fragment_home) {

    lateinit var homeViewModel: HomeViewModel

    @Inject
    lateinit var provideFactory: ViewModelProvideFactory

    /**
     * Local fallback bitmaps, one per operator id at position id - 1; used as Glide placeholders
     * and as the image when a downloaded bitmap cannot be processed.
     */
    @Inject
    lateinit var opImage:@JvmSuppressWildcards List<Bitmap>

    /**
     * Operator colors at position id - 1; operatorObserver checks this list for emptiness,
     * renderView indexes it directly.
     */
    @Inject
    lateinit var listColor: @JvmSuppressWildcards List<Int>

    @Inject
    lateinit var language : Language


    private lateinit var rootView: View
    private lateinit var progress: ProgressBar
    private lateinit var hideImage: AppCompatImageView
    private var isFirst = false

    override fun onViewCreate(view: View, savedInstanceState: Bundle?) {
        rootView = view

        hideImage = view.findViewById<AppCompatImageView>(R.id.hide_screen_view)

        progress = view.findViewById<ProgressBar>(R.id.progress_home)

        // The factory supplies the view model's dependencies; the instance is scoped to this
        // fragment, so it outlives view recreation.
        homeViewModel =
            ViewModelProvider(this, provideFactory).get(HomeViewModel::class.java)

        homeViewModel.operators.observe(this.viewLifecycleOwner, operatorObserver)
        homeViewModel.renderView.observe(this, renderView)
        homeViewModel.error.observe(this.viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(s: String?) {
                // Host-resolution failures get the network message, and every other error,
                // including null, gets the generic load-error message; both dialogs are
                // non-cancelable, so OK, which finishes the activity, is the only way out.
                if (s != null && s.startsWith("Unable to resolve host")) {
                    hideProgress()
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setMessage(R.string.check_network_connection)
                    builder.setPositiveButton(
                        "OK",
                        DialogInterface.OnClickListener { di, i ->

                            activity!!.finish()
                            di.dismiss()
                        })
                    builder.setCancelable(false)
                    builder.show()
                } else {
                    hideProgress()
                    val builder = AlertDialog.Builder(requireContext())
                    builder.setMessage(R.string.upload_datas_error)
                    builder.setPositiveButton(
                        "OK",
                        DialogInterface.OnClickListener { di, i ->

                            activity!!.finish()
                            di.dismiss()
                        })
                    builder.setCancelable(false)
                    builder.show()
                }
            }

        })

        // The spinner and cover image stay up until operatorObserver receives a non-empty list or
        // an error arrives.
        showProgress()

        requireView().findViewById<ConstraintLayout>(R.id.internet_view)
            .setOnClickListener(View.OnClickListener {
                findNavController().navigate(R.id.action_navigation_home_to_internetScreen)
            })
        requireView().findViewById<ConstraintLayout>(R.id.ussd_view)
            .setOnClickListener(View.OnClickListener {
                findNavController().navigate(R.id.action_navigation_home_to_ussdCodesScreen)
            })
        requireView().findViewById<ConstraintLayout>(R.id.tariff_view)
            .setOnClickListener(View.OnClickListener {
                findNavController().navigate(R.id.action_navigation_home_to_tariffPlansScreen)
            })
        requireView().findViewById<ConstraintLayout>(R.id.xizmatlar_view)
            .setOnClickListener(View.OnClickListener {
                findNavController().navigate(R.id.action_navigation_home_to_serviceCategoryScreen)
            })
        requireView().findViewById<ConstraintLayout>(R.id.sms_view)
            .setOnClickListener(View.OnClickListener {
                findNavController().navigate(R.id.action_navigation_home_to_smsPackagesScreen)
            })

        requireView().findViewById<ConstraintLayout>(R.id.daqiqa_view)
            .setOnClickListener(View.OnClickListener {
                findNavController().navigate(R.id.action_navigation_home_to_daqiqaCategoryScreen)
            })


        requireView().findViewById<ConstraintLayout>(R.id.balanceBtn)
            .setOnClickListener(View.OnClickListener {

                // On API 23+ with at least one detected SIM, the balance code is dialed on the
                // slot holding the current operator's SIM, or a toast says that SIM is missing;
                // otherwise the code is dialed without a slot. An empty operators list makes the
                // index throw here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !homeViewModel.simCards.simCards.isEmpty()){
                    if (homeViewModel.simCards.isHave(operators[currentOperator].name!!)){
                        RunUssd.newCall(requireContext(),operators[currentOperator].balansUssd,homeViewModel.simCards.getSlotNumber(operators[currentOperator].name!!))
                    }else Toast.makeText(context,"Sizning telefoningizda ${operators[currentOperator].name} sim kartasi mavjud emas", Toast.LENGTH_SHORT).show()

                }else{
                    RunUssd.call(requireContext(),operators[currentOperator].balansUssd)
                }
            })

        requireView().findViewById<AppCompatImageView>(R.id.card_view_1)
            .setOnClickListener(View.OnClickListener {
                // The tapped card first gets the image of the operator leaving the center, so
                // after the swap it shows the old current operator.
                var drawable = BitmapDrawable(
                    resources,
                    opImage[operators[currentOperator].id!! - 1]
                )
                loadImage(drawable, operators[currentOperator].image!!, requireView().findViewById<AppCompatImageView>(R.id.card_view_1))
                // Swap the tapped card's operator with the current one
                val i = thirdOperator
                // Example: with current = 0 and third = 3, tapping card_view_1 leaves third = 0
                // and current = 3, and the view model is told operators[3].id.
                thirdOperator = currentOperator
                currentOperator = i
                homeViewModel.setCurrentOperator(operators[currentOperator].id!!)

            })

        // Each side card is tied to one index field, matching loadView: card_view_1 to third,
        // card_view_2 to fourth, card_view_4 to first, card_view_5 to second.
        requireView().findViewById<AppCompatImageView>(R.id.card_view_2)
            .setOnClickListener(View.OnClickListener {
                var drawable = BitmapDrawable(
                    resources,
                    opImage[operators[currentOperator].id!! - 1]
                )
                loadImage(drawable, operators[currentOperator].image!!, requireView().findViewById<AppCompatImageView>(R.id.card_view_2))
                val i = fourthOperator
                fourthOperator = currentOperator
                currentOperator = i
                homeViewModel.setCurrentOperator(operators[currentOperator].id!!)

            })

        requireView().findViewById<AppCompatImageView>(R.id.card_view_4)
            .setOnClickListener(View.OnClickListener {
                var drawable = BitmapDrawable(
                    resources,
                    opImage[operators[currentOperator].id!! - 1]
                )
                loadImage(drawable, operators[currentOperator].image!!,requireView().findViewById<AppCompatImageView>(R.id.card_view_4))
                val i = firstOperator
                firstOperator = currentOperator
                currentOperator = i
                homeViewModel.setCurrentOperator(operators[currentOperator].id!!)

            })

        requireView().findViewById<AppCompatImageView>(R.id.card_view_5)
            .setOnClickListener(View.OnClickListener {
                var drawable = BitmapDrawable(
                    resources,
                    opImage[operators[currentOperator].id!! - 1]
                )
                loadImage(drawable, operators[currentOperator].image!!,requireView().findViewById<AppCompatImageView>(R.id.card_view_5))
                val i = secondOperator
                secondOperator = currentOperator
                currentOperator = i
                homeViewModel.setCurrentOperator(operators[currentOperator].id!!)

            })
    }

    /**
     * The cover image is toggled together with the spinner, so the content is hidden while data
     * loads.
     */
    fun hideProgress() {
        progress.visibility = View.GONE
        hideImage.visibility = View.GONE

    }

    fun showProgress() {
        progress.visibility = View.VISIBLE
        hideImage.visibility = View.VISIBLE
    }

    /**
     * Indices into operators for the center and the four side cards. They start as 0 to 4 and only
     * ever trade values, so they always stay five distinct indices.
     */
    private var currentOperator = 0
    private var firstOperator = 1
    private var secondOperator = 2
    private var thirdOperator = 3
    private var fourthOperator = 4
    /**
     * Replaced by a copy on each operatorObserver update; every card click indexes it without a
     * bounds check.
     */
    private var operators = ArrayList<Operator>()

    /**
     * Puts each operator's image onto the card whose slot index equals its position in the list.
     */
    private fun loadView() {
        for (i in 0 until operators.size) {
            // Defaults to the center card, so a position matching none of the five slot indices
            // also loads into card_view_3.
            var op = rootView.findViewById<AppCompatImageView>(R.id.card_view_3)
            if (i == currentOperator)
                op = rootView.findViewById<AppCompatImageView>(R.id.card_view_3)
            else if (i == firstOperator)
                op = rootView.findViewById<AppCompatImageView>(R.id.card_view_4)
            else if (i == secondOperator)
                op = rootView.findViewById<AppCompatImageView>(R.id.card_view_5)
            else if (i == thirdOperator)
                op = rootView.findViewById<AppCompatImageView>(R.id.card_view_1)
            else if (i == fourthOperator)
                op = rootView.findViewById<AppCompatImageView>(R.id.card_view_2)

            var drawable = BitmapDrawable(
                resources,
                opImage[operators[i].id!! - 1]
            )
            loadImage(drawable, operators[i].image!!, op)
        }

    }


    /**
     * Loads an operator image from a fixed host by appending the relative url, showing draw until
     * it arrives, with ALL so both the source and the decoded result are disk-cached.
     */
    private fun loadImage(draw: Drawable, url: String, view: AppCompatImageView) {
        Glide.with(requireContext()).load("http://images.example/" + url).placeholder(draw)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning true stops Glide from updating the target on failure, so the view
                    // keeps its placeholder.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable?>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning true below also stops Glide from setting the image itself; the
                    // image is set here as a circle-clipped bitmap, and if conversion or clipping
                    // throws, the local placeholder is shown instead.
                    try {
                        view.setImageBitmap(getBitmapClippedCircle(resource!!.toBitmap()))
                    } catch (e:Exception){
                        view.setImageDrawable(draw)
                    }
                    return true
                }
            })
            .into(view)

    }

    private val operatorObserver: Observer<ArrayList<Operator>> = object : Observer<ArrayList<Operator>> {
            override fun onChanged(list: ArrayList<Operator>) {
                // An empty list leaves the spinner visible; only a non-empty one hides it.
                if (list.isNotEmpty())
                    hideProgress()

                // Copied so the fragment's list is independent of the instance held by the
                // LiveData.
                operators = ArrayList(list)
                if (operators.size != 0) {
                    // currentOperator is not reset, so after an update the center keeps the same
                    // list index, which may now point at a different operator.
                    homeViewModel.setCurrentOperator(operators[currentOperator].id!!)
                    if (listColor.isNotEmpty()) {
                        (activity as MainActivity).changeUI(
                            listColor[operators[currentOperator].id!! - 1],
                            operators[currentOperator]
                        )
                    }
                }

                // loadView needs five operators because the slot indices reach 4; with fewer, the
                // cards keep whatever images they already show.
                if (operators.size > 4)
                    loadView()
            }
        }

    /**
     * Applies one operator's color across the bottom toolbar, balance button, tile icons and
     * center background, then loads its image into the header and the center card.
     */
    private val renderView = object : Observer<Operator> {
        override fun onChanged(operator: Operator) {
            (activity as MainActivity).changeUI(
                listColor[operator.id!! - 1],
                operator
            )
            // A single empty state set matches every view state, so the color applies whether a
            // view is pressed, selected or idle.
            val colorStateList = ColorStateList(
                arrayOf(IntArray(0)),
                intArrayOf(listColor[operator.id!! - 1])
            )
            val toolbar = ContextCompat.getDrawable(requireContext(), R.drawable.toolbar_bottom_background)
            val wrapped = DrawableCompat.wrap(toolbar!!)
            DrawableCompat.setTint(wrapped,listColor[operator.id!! - 1])

            requireView().findViewById<ConstraintLayout>(R.id.bottom_toolbar).background = toolbar
            requireView().findViewById<AppCompatImageView>(R.id.balance_icon).supportImageTintList =
                colorStateList

            requireView().findViewById<TextView>(R.id.balance_text)
                .setTextColor(colorStateList)

            requireView().findViewById<AppCompatImageView>(R.id.half_circle).supportBackgroundTintList =
                colorStateList

            requireView().findViewById<AppCompatImageView>(R.id.internet_bottom).supportImageTintList =
                colorStateList
            requireView().findViewById<AppCompatImageView>(R.id.ussd_bottom).supportImageTintList =
                colorStateList
            requireView().findViewById<AppCompatImageView>(R.id.tariff_bottom).supportImageTintList =
                colorStateList
            requireView().findViewById<AppCompatImageView>(R.id.service_bottom).supportImageTintList =
                colorStateList
            requireView().findViewById<AppCompatImageView>(R.id.sms_bottom).supportImageTintList =
                colorStateList
            requireView().findViewById<AppCompatImageView>(R.id.daqiqa_bottom).supportImageTintList =
                colorStateList

            requireView().findViewById<AppCompatImageView>(R.id.main_op_back).supportBackgroundTintList =
                colorStateList

            var drawable: Drawable = BitmapDrawable(
                resources,
                opImage[operator.id!! - 1]
            )

            // The header image is loaded directly without a listener, so unlike the cards it is
            // not clipped to a circle.
            Glide.with(requireContext())
                .load("http://images.example/" + operator.image)
                .placeholder(drawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(requireView().findViewById<AppCompatImageView>(R.id.main_operator_image))

            loadImage(drawable,operator.image!!, requireView().findViewById(R.id.card_view_3))
        }
    }

    /**
     * Returns a same-size ARGB_8888 bitmap that is transparent outside a circle centered at (width
     * / 2, height / 2) with radius width / 2. Example: a 200x120 bitmap gives center (100, 60) and
     * radius 100; the circle reaches past the top and bottom edges, so only the four corners are
     * cut. coerceAtMost(width / 2) leaves the radius at width / 2 for any non-negative width.
     */
    fun getBitmapClippedCircle(bitmap: Bitmap): Bitmap {

        val width = bitmap.width
        val height = bitmap.height
        val outputBitmap = Bitmap.createBitmap(
            width, height,
            Bitmap.Config.ARGB_8888
        )
        val path = Path()
        path.addCircle(
            (width / 2).toFloat(), (height / 2).toFloat(),
            width.coerceAtMost(width / 2).toFloat(),
            Path.Direction.CCW
        )
        val canvas = Canvas(outputBitmap)
        canvas.clipPath(path)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        return outputBitmap
    }
}
