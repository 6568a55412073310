/*
 * Backs a searchable city list whose rows are PrayerListItem values, with only content items being
 * City. It holds a fixed copy of the items in originalCities and the shown list in cities, which
 * is the caller's list object itself. The Filter matches typed text against city names ignoring
 * case. publishResults swaps the matches into cities and updates the fragment's list visibility
 * and result label. bindCityView marks the fragment's selected city or highlights the match, and a
 * click saves the choice and hands the City to the fragment's presenter.
 */
package app.prayer.ui

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.prayertime.data.model.City
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeCityFragment
import model.PrayerListItem
import java.util.Locale

class PrayerTimeCityAdapter(
    dataIsContent: MutableList<PrayerListItem>,
    private val fragment: PrayerTimeCityFragment
) : BaseAdapter(), Filterable {
    var cities: MutableList<PrayerListItem>
    var originalCities: MutableList<PrayerListItem> = ArrayList()
    private var cityContents: MutableList<PrayerListItem> = ArrayList()
    private val inflater: LayoutInflater
    private var currentConstraint: CharSequence = ""
    var filtering: Boolean = false

    init {
        // cities is the list passed in, not a copy, so clearing and refilling it in publishResults
        // also changes the caller's list; originalCities is the untouched source for filtering.
        cities = dataIsContent
        originalCities.addAll(dataIsContent)

        try {
            for (item: PrayerListItem in dataIsContent) {
                if (item.isContent) cityContents.add(item as City)
            }
        } catch (cc: ClassCastException) {
        }

        val context: Context? = fragment.activity
        // A fragment without an activity makes this cast of null fail, so the adapter must be
        // built while attached.
        inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return cities.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val results = FilterResults()

                val filteredCities: ArrayList<PrayerListItem> = ArrayList()

                // An empty constraint restores every original item, non-content ones included.
                if (constraint == "") {
                    filtering = false
                    filteredCities.addAll(originalCities)
                } else {
                    // Every constraint is matched against the full list; cities is only changed in
                    // publishResults.
                    val source: List<PrayerListItem> = originalCities


                    for (i in source.indices) {
                        val item: PrayerListItem? = source.get(i)
                        // Non-content items give no name and are never kept while filtering; typed
                        // aceh matches Banda Aceh because both sides are lowercased.
                        val city = if (item!!.isContent) item as City else null
                        val cityName = city?.cityName

                        if (cityName != null && (cityName.lowercase(Locale.getDefault())
                                .contains(
                                    constraint.toString().lowercase(Locale.getDefault())
                                ))
                        ) filteredCities.add(item)
                    }
                }

                // This is kept for highlighting in bindCityView.
                currentConstraint = constraint
                results.values = filteredCities
                results.count = filteredCities.size

                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // The list is hidden first and shown again only when there is something to show.
                fragment.getCityListView().visibility = View.GONE

                // With no matches cities keeps its old contents and the label reads Hasil (0); an
                // empty constraint over an empty source also lands here.
                if (results.count <= 0) {
                    fragment.getCityListView().visibility = View.GONE
                    fragment.automaticDetectionWarningOff
                        .setText("Hasil (" + results.count + ")")
                } else if (constraint != "") {
                    // Matches for typed text replace the shown list, and three matches label it
                    // Hasil (3).
                    cities.clear()
                    cities.addAll(results.values as ArrayList<PrayerListItem>)
                    notifyDataSetChanged()

                    fragment.getCityListView().visibility = View.VISIBLE

                    fragment.automaticDetectionWarningOff
                        .setText("Hasil (" + results.count + ")")
                } else {
                    // With an empty constraint the full list comes back and the label returns to
                    // Pilih lokasi.
                    cities.clear()
                    cities.addAll(results.values as ArrayList<PrayerListItem>)
                    notifyDataSetChanged()

                    fragment.getCityListView().visibility = View.VISIBLE

                    fragment.automaticDetectionWarningOff
                        .setText("Pilih lokasi")
                }
            }
        }
    }

    override fun getItem(position: Int): Any {
        return cities.get(position)
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindCityView(position, convertView, parent!!)
    }

    fun bindCityView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder

        // New rows are inflated once and their child views cached in the tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.prayertime_city_item, null)
            holder = ViewHolder()

            holder.cityNameView = convertView.findViewById<TextView>(R.id.tv_city_name)
            holder.itemLayout = convertView.findViewById<LinearLayout>(R.id.ll_city_item)
            holder.locationIcon = convertView.findViewById<ImageView>(R.id.iv_location_icon)

            convertView.tag = holder
        } else {
            holder = convertView.getTag() as ViewHolder
        }

        // Only the last row hides its divider: with five items, position 4.
        convertView.findViewById<View>(R.id.v_divider_line)
            .visibility = if (position >= getCount() - 1) View.GONE else View.VISIBLE

        if (cities.get(position).isContent) {
            holder.itemLayout.visibility = View.VISIBLE

            val city = cities.get(position) as City
            val cityName = city.cityName

            holder.cityNameView.setText(cityName)

            // The selected city wins over highlighting: it keeps the plain name set above, takes
            // the selected colour and shows the location icon.
            if (fragment.selectedCity != null && fragment.selectedCity == city.cityName) {
                holder.cityNameView.setTextColor(
                    fragment.resources.getColor(R.color.selected_text)
                )

                holder.locationIcon.visibility = View.VISIBLE
            } else if (currentConstraint != "") {
                holder.itemLayout.setSelected(false)
                holder.cityNameView.setTextColor(
                    fragment.resources.getColor(R.color.black)
                )

                // Highlights the typed text, matched literally and ignoring case
                val constraint = currentConstraint.toString()
                // The typed text is matched literally via escape, and the match is replaced by the
                // typed text itself, so ac on Banda Aceh gives Banda <font
                // color='#18977D'>ac</font>eh.
                val coloredText = cityName!!.replace(("(?i)" + Regex.escape(constraint)).toRegex(),
                    "<font color='#18977D'>" + Regex.escapeReplacement(constraint) + "</font>")

                holder.cityNameView.setText(Html.fromHtml(coloredText))

                holder.locationIcon.visibility = View.INVISIBLE
            } else {
                holder.itemLayout.setSelected(false)
                holder.cityNameView.setTextColor(
                    fragment.resources.getColor(R.color.black)
                )

                holder.locationIcon.visibility = View.INVISIBLE
            }

            // Set on every bind so a recycled row clicks through to the city it now shows.
            holder.itemLayout.setOnClickListener { v: View? -> onCityClick(city, v) }
        } else {
            // Non-content items keep an empty row, with its divider, rather than being removed.
            holder.itemLayout.visibility = View.GONE
            holder.locationIcon.visibility = View.INVISIBLE
        }

        return convertView!!
    }

    /**
     * Saves the name, passes the City to the presenter (which must be set, or !! throws), then
     * redraws so the new choice gets the selected colour.
     */
    private fun onCityClick(city: City, v: View?) {
        fragment.saveSelectedCityName(city.cityName)
        fragment.presenter!!.setResultCity(city)
        notifyDataSetChanged()
    }


    /**
     * Its fields are filled only when a row is first inflated, so every holder read from a tag is
     * complete.
     */
    class ViewHolder {
        lateinit var cityNameView: TextView
        lateinit var locationIcon: ImageView
        lateinit var itemLayout: LinearLayout
    }
}
