/*
 * Lets the user export and import two lists of citations, their own and the favorites, each
 * through its own repository and exporter object. Export reads the whole list from the repository
 * and passes it to the exporter, which returns a file. The file's absolute path is then shown in a
 * text view, and any throwable becomes an error text and a toast. Import first checks read access
 * to external storage and then opens a chooser for a file type. The picked result returns in
 * onActivityResult, where the request code decides which exporter and repository receive the URI.
 */
package com.galrorix.citates.presentation.fragment

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.PermissionChecker
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.galrorix.citates.R
import com.galrorix.citates.data.entity.FavoriteCitation
import com.galrorix.citates.data.entity.MyCitation
import com.galrorix.citates.data.repository.FavoriteCitationsRepository
import com.galrorix.citates.data.repository.MyCitationRepository
import com.galrorix.citates.domain.repository.IFavoriteCitationsRepository
import com.galrorix.citates.domain.repository.IMyCitationsRepository
import com.galrorix.citates.domain.usecase.CitationsExporter
import com.galrorix.citates.domain.usecase.CitationsFavoritesExporter
import com.galrorix.citates.domain.util.ContentUtils
import android.content.Intent

class ExportActivityFragment : Fragment() {

    /**
     * Each fragment instance creates its own repositories; the plain pair serves the own-citations
     * buttons, the favorites pair serves the favorites buttons.
     */
    private val repository: IMyCitationsRepository = MyCitationRepository()
    private val repositoryFavorites: IFavoriteCitationsRepository = FavoriteCitationsRepository()
    /**
     * Both exporters are referenced by name and used directly, with no instance created here.
     */
    private val exporter: CitationsExporter = CitationsExporter
    private val exporterFavorites: CitationsFavoritesExporter = CitationsFavoritesExporter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_export, container, false)
        val buttonExport: Button = rootView.findViewById(R.id.button_export)
        buttonExport.setOnClickListener {
            exportCitations()
        }
        val buttonImport: Button = rootView.findViewById(R.id.button_import)
        buttonImport.setOnClickListener {
            // Without read access the picker is not opened; a toast explains why and the system
            // permission request is started instead.
            if (hasPermissions()) {
                openSelectFileDialog()
            } else {
                showMessage("Для импорта цитат необходимо предоставить доступ на чтение файлов")
                requestPermissions()
            }
        }

        val buttonExportFavorites: Button = rootView.findViewById(R.id.button_export_favorites)
        buttonExportFavorites.setOnClickListener {
            exportFavorites()
        }
        val buttonImportFavorites: Button = rootView.findViewById(R.id.button_import_favorites)
        buttonImportFavorites.setOnClickListener {
            if (hasPermissions()) {
                openSelectFavoriteFileDialog()
            } else {
                showMessage("Для импорта цитат необходимо предоставить доступ на чтение файлов")
                requestPermissions()
            }
        }
        return rootView
    }

    private fun requestPermissions() {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Runtime permission requests exist only from API 23; on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 123)
        }
    }

    private fun hasPermissions(): Boolean {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        for (perms in permissions) { // Check permissions
            // Stops at the first permission not granted; with the single entry in the array, the
            // result is just that permission's state.
            if (PermissionChecker.checkCallingOrSelfPermission(requireContext(), perms) != PermissionChecker.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Экспорт избранных цитат
     */
    private fun exportFavorites() {
        // The repository read sits outside the try, so only the exporter call and the view updates
        // that follow are guarded.
        val items = repositoryFavorites.getFavorites(requireContext())
        try {
            val file = exporterFavorites.export(requireContext(), items)
            // The view is null once the fragment's view is destroyed, so ?. skips the text update
            // and only the toast is shown.
            view?.findViewById<TextView>(R.id.text_view_uri_favorites)?.text = "Экспортировано в:\n${file.absolutePath}"
            // Reports how many items were handed to the exporter, e.g. 5 favorites read gives a
            // count of 5.
            showMessage("Экспортировано избранных цитат: ${items.size}")
        } catch (t: Throwable) {
            view?.findViewById<TextView>(R.id.text_view_uri_favorites)?.text = "Ошибка экспорта"
            showMessage("Ошибка экспорта списка избранных цитат")
        }
    }

    /**
     * Импорт избранных цитат из файла
     */
    private fun importFavorites(uri: Uri) {
        try {
            // Parsing the file and adding to the repository share one try, so a failure in either
            // step is logged under TAG and shown as the same toast.
            val items: List<FavoriteCitation> = exporterFavorites.import(requireContext(), uri)
            // The toast uses the number the repository returns, which may differ from items.size.
            val countAdded = repositoryFavorites.addCitations(requireContext(), items)
            showMessage("Импортировано избранных цитат: $countAdded")
        } catch (t: Throwable) {
            Log.e(TAG, "Ошибка импорта избранных цитат", t)
            showMessage("Ошибка импорта избранных цитат")
        }
    }

    /**
     * Экспорт
     */
    private fun exportCitations() {
        val items = repository.getCitations(requireContext())
        try {
            val file = exporter.export(requireContext(), items)
            view?.findViewById<TextView>(R.id.text_view_uri)?.text = "Экспортировано в:\n${file.absolutePath}"
            showMessage("Экспортировано цитат: ${items.size}")
        } catch (t: Throwable) {
            val message = "Ошибка экспорта списка цитат"
            view?.findViewById<TextView>(R.id.text_view_uri)?.text = "Ошибка экспорта"
            showMessage(message)
        }
    }

    /**
     * Импорт цитат из файла
     */
    private fun importCitations(uri: Uri) {
        try {
            val citations: List<MyCitation> = exporter.import(requireContext(), uri)
            // As with favorites, the shown count is the repository's return value rather than the
            // number of citations parsed.
            val countAdded = repository.addCitations(requireContext(), citations)
            showMessage("Импортировано цитат: $countAdded")
        } catch (t: Throwable) {
            val message = "Ошибка импорта цитат"
            Log.e(TAG, message, t)
            showMessage(message)
        }
    }

    private fun showMessage(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Открыть диалог выбора файла
     */
    private fun openSelectFileDialog() {
        // The chooser wraps the picker intent for this type, and its result returns with
        // REQUEST_SELECT_MY_CITATIONS, which routes it to importCitations.
        val intent = Intent.createChooser(ContentUtils().getMediaPickerIntent("*/citm", false), "Выберите файл")
        startActivityForResult(intent, REQUEST_SELECT_MY_CITATIONS)
    }

    /**
     * Открыть диалог выбора файла
     */
    private fun openSelectFavoriteFileDialog() {
        // Same as the own-citations picker but with the favorites type and request code, so the
        // result reaches importFavorites.
        val intent = Intent.createChooser(ContentUtils().getMediaPickerIntent("*/citf", false), "Выберите файл")
        startActivityForResult(intent, REQUEST_SELECT_FAVORITES_CITATIONS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both branches require RESULT_OK, so a cancelled picker does nothing; because the two
        // codes differ, at most one branch runs.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_MY_CITATIONS) {
            // A null URI here means the result carried neither data nor a clip item.
            val uri = this.getUri(data)
            if (uri != null) {
                importCitations(uri)
            } else {
                showMessage("Ошибка открытия файла")
            }
        }

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_FAVORITES_CITATIONS) {
            val uri = this.getUri(data)
            if (uri != null) {
                importFavorites(uri)
            } else {
                showMessage("Ошибка открытия файла")
            }
        }
    }

    /** Returns the selected file: the intent data, or else the first clip item */
    private fun getUri(data: Intent?): Uri? {
        var returnUri: Uri? = null
        if (data == null) return returnUri
        when {
            // data.data takes priority; the clip is read only when data.data is null, and only its
            // first item is used, e.g. three picked files yield the first one's URI.
            data.data != null -> returnUri = data.data
            data.clipData != null -> if (data.clipData!!.itemCount > 0) {
                val item = data.clipData!!.getItemAt(0)
                returnUri = item.uri
            }
        }
        return returnUri
    }

    companion object {
        /**
         * Resolves to the simple class name, ExportActivityFragment, and tags the import error
         * logs.
         */
        private val TAG: String = ExportActivityFragment::class.java.simpleName

        /**
         * The two codes must stay distinct because onActivityResult tells the two pickers apart
         * only by them.
         */
        private var REQUEST_SELECT_MY_CITATIONS = 111
        private var REQUEST_SELECT_FAVORITES_CITATIONS = 222
    }
}
