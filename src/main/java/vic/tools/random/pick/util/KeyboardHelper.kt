/*
 * Bundles helpers bound to one Context: a network check, store and share intents, activity
 * recreation and app restart, file storage, HTML stripping, timestamp formatting, JSON shuffling
 * and keyboard control. readFile and getSortedFileNames both resolve files under
 * getAppDirectory(), while writeFile takes its directory from the caller. shareText and shareApp
 * pass their text through stripHtml and then wrap it in a chooser intent. Activities started here
 * get FLAG_ACTIVITY_NEW_TASK so they can be launched from a non-Activity context.
 */
package vic.tools.random.pick.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Random
import org.json.JSONArray
import vic.tools.random.pick.R

class KeyboardHelper(
    private val context: Context
) {

    /**
     * Returns true only when the active network reports cellular or Wi-Fi transport. A missing
     * ConnectivityManager, no active network or null capabilities all give false.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val network = cm?.activeNetwork
        if (network != null) {
            try {
                // The !! throws when the capabilities are null, and the catch below turns that
                // into false.
                val capabilities = cm?.getNetworkCapabilities(network)!!
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return false
    }


    /**
     * If no installed app handles the market: scheme, startActivity throws and a toast is shown
     * instead.
     */
    fun openMarket() {
        val uri = Uri.parse("market://details?id=vic.tools.random.pick")
        val i = Intent(Intent.ACTION_VIEW, uri)
        try {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        } catch (e: Exception) {
            Toast.makeText(context, context.getString(R.string.setting_market_not_found), Toast.LENGTH_SHORT).show()
        }
    }

    fun recreateActivity(activity: FragmentActivity?) {
        // Clearing the ViewModelStore before recreate() discards the retained ViewModels, so the
        // new instance builds fresh ones. A null activity does nothing.
        activity?.viewModelStore?.clear()
        activity?.recreate()
    }

    fun writeFile(data: String, path: String, fileName: String): Boolean {
        // The directory in path must already exist; otherwise FileWriter throws
        // FileNotFoundException, which is an IOException, and false is returned.
        val file = File(path, fileName)
        try {
            // Replaces any existing content; an IOException returns false. The writer is closed
            // either way.
            FileWriter(file).use { fw ->
                fw.write(data)
            }
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    fun readFile(fileName: String): String {
        val sb = StringBuilder()
        var text: String?
        try {
            // getAppDirectory() may create the directory as a side effect of reading.
            val fr = FileReader(File(getAppDirectory(), fileName))
            // readLine drops line terminators, so lines are joined with no separator; a missing or
            // unreadable file returns only what was read so far. The reader is closed either way.
            BufferedReader(fr).use { br ->
                do {
                    text = br.readLine()
                    text?.let {
                        sb.append(it)
                    }
                } while (text != null)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return sb.toString()
    }

    fun stripHtml(html: String?): String {
        // Null gives an empty string. Otherwise tags are removed, entities are decoded and <br>
        // becomes a newline, using the flag-based overload on API 24+ and the deprecated one below
        // that.
        if (html == null) {
            return ""
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html).toString()
        }
    }

    fun formatDate(date: Long): String {
        // The pattern always yields a 15-character stamp (8 date digits, an underscore, then 6
        // time digits). It uses the default time zone, and stamps sort as text in time order.
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss")
        return sdf.format(Date(date))
    }

    fun restartApp() {
        // The !! throws if the package has no launch intent. makeRestartActivityTask clears the
        // task, and the activity is started before exit(0) ends the process, so it comes up in a
        // fresh process.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val restartIntent = Intent.makeRestartActivityTask(launchIntent.component)
        context.startActivity(restartIntent)
        Runtime.getRuntime().exit(0)
    }


    fun getAppDirectory():String{
        var appDir = context.getExternalFilesDir(null)?.parent.orEmpty()
        // The external files parent is typically storage root + "/Android/data/<package>".
        // Splitting on "/Andro" keeps only the root, e.g. "/storage/emulated/0".
        appDir = appDir.split("/Andro").get(0)
        // An empty root, for example when external storage is unavailable, falls back to a
        // "RandomBox" folder inside the app's external files dir. Otherwise "RandomBox" is
        // appended to the root.
        appDir = if (appDir.isNullOrEmpty()) context.getExternalFilesDir("RandomBox")?.absolutePath.orEmpty() else appDir + "/RandomBox"
        val dir = File(appDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    fun getSortedFileNames(): ArrayList<String>{
        val fileList = ArrayList<String>()
        // listFiles() returns null when the directory cannot be listed, which gives an empty list.
        // Subdirectory names are included, ordered oldest-modified first.
        File(getAppDirectory()).listFiles()?.let {
            val sortFileList = it.sortedBy { file -> file.lastModified() }
            sortFileList.forEach { file ->
                fileList.add(file.name)
            }
        }
        return fileList
    }

    /**
     * The input array is left unchanged. A shuffled index permutation picks the elements, e.g.
     * indices [2,0,1] give [a[2],a[0],a[1]]. Any exception returns the original array.
     */
    fun shuffleArray(array: JSONArray): JSONArray {
        val result = JSONArray()
        val random = Random()
        try {
            val temp: MutableList<Int> = ArrayList(array.length())
            for (i in 0 until array.length()) temp.add(i)
            Collections.shuffle(temp)
            for (i in temp) result.put(array[i])
            return result
        } catch (e: java.lang.Exception) {
        }
        return array
    }

    /**
     * Toggles the visibility of the soft keyboard for a given view.
     * @param view The view that has input focus.
     * @param show True to show the keyboard, false to hide it.
     */
    fun toggleKeyboard(view: View?, show: Boolean) {
        val imm: InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (show) {
            imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        } else {
            // Hiding uses the window token of the view, so the view should be attached to the
            // focused window.
            imm?.hideSoftInputFromWindow(view?.windowToken, 0)
        }
    }

    fun shareText(contain:String){
        var sharingText = contain
        // The attribution is joined with HTML <br> tags, which stripHtml turns into line breaks in
        // the plain text that is shared.
        sharingText+="<br><br>" + context.getString(R.string.share_fun_from)+" "+ context.getString(R.string.app_name)+" <br>" +"( http://market.android.com/details?id=vic.tools.random.pick" +" )"
        val i = Intent()
        i.action = Intent.ACTION_SEND
        i.type = "text/*"
        i.putExtra(
            Intent.EXTRA_SUBJECT,
            context.getString(R.string.app_name)+" "+ context.getString(R.string.share_fun_share_title)
        )
        i.putExtra(Intent.EXTRA_TEXT, stripHtml(sharingText))

        try {
            val txtPostIntent = Intent.createChooser(
                i,
                context.getString(R.string.share_fun_share_title)
            )
            txtPostIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Any failure to start the chooser is swallowed silently.
            context.startActivity(txtPostIntent)
        } catch (e: java.lang.Exception) {
        }
    }

    fun shareApp(){
        val i = Intent()
        i.action = Intent.ACTION_SEND
        i.type = "text/*"
        i.putExtra(
            Intent.EXTRA_SUBJECT,
            context.getString(R.string.app_name)+" "+ context.getString(R.string.share_fun_share_title)
        )
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Only the store link is shared; stripHtml leaves plain text like this unchanged.
        i.putExtra(Intent.EXTRA_TEXT, stripHtml("http://market.android.com/details?id=vic.tools.random.pick"))

        try {
            val txtPostIntent = Intent.createChooser(
                i,
                context.getString(R.string.share_fun_share_title)
            )
            txtPostIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(txtPostIntent)
        } catch (e: java.lang.Exception) {
        }
    }
}
