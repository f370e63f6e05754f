package com.galrorix.citates.data.backup;

import com.galrorix.citates.data.entity.FavoriteCitation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Выгрузка и загрузка избранных цитат
 */
public class FavoriteCitationsExporter  {

    /**
     * Выгрузить избранные цитаты с файл
     * @param jsonFile созданный файл
     * @param favoriteCitations выгружаемые цитаты
     * @return файл, заполненный выгруженными цитатами
     * @throws IOException
     */
    public File export(File jsonFile, List<FavoriteCitation> favoriteCitations) throws IOException, JSONException {

        // Создаем JSON для выгрузки
        JSONArray jsonArray = new JSONArray();

        // Заполнение выходных данных
        for(FavoriteCitation favoriteCitation : favoriteCitations) {

            // A citation whose fields fail JSON insertion is logged and left out, and the rest are
            // still exported.
            try {

                JSONObject _citation = new JSONObject();
                // These keys must match the ones importCit reads, or reimport fails.
                _citation.put("citation_id",favoriteCitation.getCitationId());
                _citation.put("author", favoriteCitation.getAuthor());
                _citation.put("content", favoriteCitation.getContent());
                _citation.put("tag", favoriteCitation.getTag());
                jsonArray.put(_citation);

            } catch (JSONException e) {

                e.printStackTrace();

            }

        }

        // Помещаем все в массив с ключом
        JSONObject _r = new JSONObject();
        // This top-level key is the one importCit looks up.
        _r.put("favorite_citations", jsonArray);

        // Сохранение в файл
        JSONWriter.saveToJSON(jsonFile, _r);

        return jsonFile;

    }

    /**
     * Загрузить избранные цитаты из файла
     * @param jsonFile файл .citation
     * @return загруженные цитаты
     * @throws IOException
     */
    public ArrayList<FavoriteCitation> importCit(File jsonFile) throws IOException, JSONException {

        JSONObject _jsonObject = JSONWriter.getJSONObject(jsonFile);
        ArrayList<FavoriteCitation> _arrayList = new ArrayList<>();

        // Обработка цитат
        JSONArray _jsonArray = _jsonObject.getJSONArray("favorite_citations");
        // A missing key or a wrong type throws JSONException and aborts the whole import, so no
        // partial list is returned.
        for (int i = 0; i < _jsonArray.length(); i++) {

            JSONObject _c = _jsonArray.getJSONObject(i);
            // The local id is 0 for every imported entry, while citation_id keeps the value from
            // the file.
            FavoriteCitation _citation = new FavoriteCitation(
                    0,
                    _c.getInt("citation_id"),
                    _c.getString("author"),
                    _c.getString("content"),
                    _c.getString("tag")
            );
            _arrayList.add(_citation);

        }

        return _arrayList;

    }

}
