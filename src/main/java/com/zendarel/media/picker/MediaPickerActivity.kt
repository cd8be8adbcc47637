/*
 * Reads an image limit from the starting intent, asks for the image read permission if it is
 * missing, then loads the device's images page by page into a four-column grid. Tapping a cell
 * toggles that image in an ordered selection list. Selected cells show their 1-based place in that
 * order, and the confirm label shows the count against the limit. Confirm returns the selection as
 * a parcelable list and finishes. The back view finishes without setting a result.
 */
package com.zendarel.media.picker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.utils.MediaUtils

/**
 * 图片选择：设备上的图片（最新的在前）排成网格，点击选中或取消，最多选 max 张；
 * “完成”返回所选图片（EXTRA_DATA），返回键不返回任何图片。
 */
class MediaPickerActivity : Activity() {

    companion object {
        const val EXTRA_MAX = "max"
        const val EXTRA_DATA = "data"
        private const val SPAN = 4
    }

    private var mMax = 1
    /**
     * The adapter reads this list directly, so every change to it must be followed by a notify
     * call.
     */
    private val mImages = ArrayList<MediaModel>()
    private val mSelected = ArrayList<MediaModel>()
    private val mAdapter = ImageAdapter()
    private lateinit var mConfirm: TextView
    private lateinit var mEmpty: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_picker_activity)
        // A missing or non-positive limit becomes 1, so 0 or -3 both give single-choice mode.
        mMax = intent.getIntExtra(EXTRA_MAX, 1).coerceAtLeast(1)
        mConfirm = findViewById(R.id.mediaPicker_confirm)
        mEmpty = findViewById(R.id.mediaPicker_empty)
        findViewById<View>(R.id.mediaPicker_back).setOnClickListener { finish() }
        mConfirm.setOnClickListener {
            if (mSelected.isEmpty()) {
                Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show()
            } else {
                // Images come back in the order they were selected.
                setResult(RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_DATA, ArrayList(mSelected)))
                finish()
            }
        }
        val recycler = findViewById<RecyclerView>(R.id.mediaPicker_recycler)
        recycler.layoutManager = GridLayoutManager(this, SPAN)
        recycler.adapter = mAdapter
        updateConfirm()

        // From API 33 the platform splits storage reading into per-media permissions, so images
        // need READ_MEDIA_IMAGES there.
        val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadPage(0)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permission), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Loading is tried whatever the user answered; if it yields nothing, the empty label
        // shows.
        loadPage(0)
    }

    /** Adds page after page until the device has no more pictures. */
    private fun loadPage(page: Int) {
        // Each callback that brings a non-empty page appends it and asks for the next page. Pages
        // therefore load one after another until an empty page ends the chain. The empty label is
        // refreshed after every page.
        MediaUtils.loadImage(this, "", page) { list ->
            if (list.isNotEmpty()) {
                val start = mImages.size
                mImages.addAll(list)
                // Only the newly added range is announced, so cells already shown are not rebound.
                mAdapter.notifyItemRangeInserted(start, list.size)
                loadPage(page + 1)
            }
            mEmpty.visibility = if (mImages.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun toggle(position: Int) {
        // adapterPosition is NO_POSITION (-1) while the adapter is updating, and this guard drops
        // such taps.
        if (position !in mImages.indices) return
        val model = mImages[position]
        when {
            // A tap on a selected image removes it whatever the limit; remove returns true only in
            // that case.
            mSelected.remove(model) -> {}
            // With a single picture allowed, a new choice replaces the old one.
            mMax == 1 -> {
                mSelected.clear()
                mSelected.add(model)
            }
            // With max 3 and three images chosen, a fourth tap shows the toast and changes
            // nothing.
            mSelected.size >= mMax -> {
                Toast.makeText(this, "最多只能选择${mMax}张图片", Toast.LENGTH_SHORT).show()
                return
            }
            else -> mSelected.add(model)
        }
        // The numbers on the other selected pictures may change too.
        mAdapter.notifyDataSetChanged()
        updateConfirm()
    }

    private fun updateConfirm() {
        mConfirm.text = "完成(${mSelected.size}/$mMax)"
    }

    private inner class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = mImages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.media_picker_item, parent, false)
            // Cells are square: the height is a quarter of the screen width, which matches the
            // column width when the grid spans the screen.
            view.layoutParams.height = resources.displayMetrics.widthPixels / SPAN
            val holder = object : RecyclerView.ViewHolder(view) {}
            @Suppress("DEPRECATION")
            view.setOnClickListener { toggle(holder.adapterPosition) }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val model = mImages[position]
            Glide.with(this@MediaPickerActivity).load(model.path).centerCrop()
                .into(holder.itemView.findViewById<ImageView>(R.id.mediaPicker_image))
            // indexOf gives the image's place in selection order; for example, the second image
            // picked shows 2.
            val index = mSelected.indexOf(model)
            holder.itemView.findViewById<TextView>(R.id.mediaPicker_check).apply {
                text = if (index >= 0) (index + 1).toString() else ""
                setBackgroundColor(if (index >= 0) Color.parseColor("#1E90FF") else Color.parseColor("#66000000"))
            }
        }
    }
}
