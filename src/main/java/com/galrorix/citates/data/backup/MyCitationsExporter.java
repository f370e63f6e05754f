package com.galrorix.citates.data.backup;

import com.galrorix.citates.data.entity.MyCitation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Выгрузка и загрузка собственных цитат
 */
public class MyCitationsExporter {

        /**
         * Выгрузить собственные цитаты с файл
         * @param jsonFile созданный файл
         * @param myCitations выгружаемые цитаты
         * @return файл, заполненный выгруженными цитатами
         * @throws IOException
         */
        public File export(File jsonFile, List<MyCitation> myCitations) throws IOException, JSONException {

            // Создаем JSON для выгрузки
            JSONArray jsonArray = new JSONArray();

            // Заполнение выходных данных
            for(MyCitation myCitation : myCitations) {

                try {

                    JSONObject _citation = new JSONObject();
                    // These keys must match those read in importCit.
                    _citation.put("author", myCitation.getAuthor());
                    _citation.put("content", myCitation.getContent());
                    jsonArray.put(_citation);

                } catch (JSONException e) {

                    e.printStackTrace();

                }

            }

            // Помещаем все в массив с ключом
            JSONObject _r = new JSONObject();
            // This top-level key is the one importCit looks up. A favorites file lacks it, so
            // importing that file here throws.
            _r.put("my_citations", jsonArray);

            // Сохранение в файл
            JSONWriter.saveToJSON(jsonFile, _r);

            return jsonFile;

        }

        /**
         * Загрузить собственные цитаты из файла
         * @param jsonFile файл .citation
         * @return загруженные цитаты
         * @throws IOException
         */
        public ArrayList<MyCitation> importCit(File jsonFile) throws IOException, JSONException {

            ArrayList<MyCitation> _arrayList = new ArrayList<>();

            // Обработка цитат
            JSONObject _jsonObject = JSONWriter.getJSONObject(jsonFile);
            // A missing array, key or wrong type throws JSONException, and nothing is returned for
            // a partly valid file.
            JSONArray _jsonArray = _jsonObject.getJSONArray("my_citations");
            for (int i = 0; i < _jsonArray.length(); i++) {

                JSONObject _c = _jsonArray.getJSONObject(i);
                // Imported entries get id 0, since ids from the exporting device are not written
                // to the file.
                MyCitation _citation = new MyCitation(
                        0,
                        _c.getString("author"),
                        _c.getString("content")
                );
                _arrayList.add(_citation);

            }

            return _arrayList;

        }

}
