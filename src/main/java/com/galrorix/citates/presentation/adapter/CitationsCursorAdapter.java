package com.galrorix.citates.presentation.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrorix.citates.R;
import com.galrorix.citates.data.database.InnerDbOpenHelper;
import com.galrorix.citates.data.database.wrapper.CitationCursor;
import com.galrorix.citates.domain.Methods;
import com.galrorix.citates.presentation.Themes;

/**
 * RecyclerView adapter over a CitationCursor. It shows no rows until setData supplies a cursor.
 */
public class CitationsCursorAdapter extends RecyclerView.Adapter<CitationsCursorAdapter.ViewHolder> {
    /**
     * Обработчик нажатий на элемент списка
     */
    public interface OnItemClickListener {
        /**
         * Вызывается при нажатии на элемент списка
         * @param position Позиция нажатого элемента списка
         */
        void onItemClick(int position);
    }

    /**
     * Класс, хранящий View для хранения в памяти
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Текст цитаты
         */
        private TextView tvContent;
        /**
         * Имя автора
         */
        private TextView tvAuthor;
        /**
         * Тег цитаты
         */
        private TextView tvTag;
        /**
         * Кнопка "Избранное"
         */
        private ImageButton ibFavorite;
        /**
         * Кнопка "Скопировать"
         */
        private ImageButton ibCopy;
        /**
         * Кнопка "Поделиться"
         */
        private ImageButton ibShare;

        /**
         * Сохраняемый для пометки в базе ID записи о цитате. Меняется курсором.
         */
        public long _id;

        /**
         * Добавляем закешированный View
         * @param itemView         View одной "строки" списка цитат
         */
        public ViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();
            tvContent = (TextView) itemView.findViewById(R.id.textViewContent);
            tvAuthor = (TextView) itemView.findViewById(R.id.textViewAuthor);
            tvTag = (TextView) itemView.findViewById(R.id.textViewTag);

            ibFavorite = (ImageButton) itemView.findViewById(R.id.imageButton2);
            ibCopy = (ImageButton) itemView.findViewById(R.id.imageButton3);
            ibShare = (ImageButton) itemView.findViewById(R.id.imageButton4);

            String pName = context.getPackageName();
            Resources mRes = context.getResources();

            int color;
            // Themes numbered below 21 have a matching color resource, e.g. theme "5" uses
            // actionBarColor5. Higher numbers use a fixed grey.
            if (Integer.parseInt(Themes.getNumTheme()) < 21) {
                color = mRes.getColor(mRes.getIdentifier ("actionBarColor" + Themes.getNumTheme(), "color", pName));
            } else {
                color = mRes.getColor(R.color.material_grey2);
            }
            ibFavorite.setColorFilter(color);
            ibCopy.setColorFilter(color);
            ibShare.setColorFilter(color);

            ibFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The favorite state is read from the database at click time, for the _id that
                    // bindView last stored in this holder.
                    boolean isFavorite = isFavorite(_id);

                    if (isFavorite) {
                        mInnerDbOpenHelper.deleteFavorite(_id);
                    } else {
                        // The favorite entry stores the text currently shown in the row.
                        mInnerDbOpenHelper.insertFavorite(_id, tvContent.getText().toString(),
                                tvAuthor.getText().toString(), tvTag.getText().toString());
                    }

                    // The icon shows the state after the toggle: an entry that was a favorite gets
                    // the empty star.
                    ibFavorite.setImageResource(isFavorite ? R.drawable.ic_star_border : R.drawable.ic_star);
                }
            });

            ibCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    methods.qClipboard(tvContent.getText().toString(), tvAuthor.getText().toString());
                }
            });

            ibShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    methods.qShare(tvContent.getText().toString(), tvAuthor.getText().toString());
                }
            });

            itemView.findViewById(R.id.linearMain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a data
                        // change is pending, and it is passed on unchanged.
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Вставляет необходимые данные из курсора на нужную позицию
         * @param position         Позиция данных в курсоре
         */
        public void bindView(int position) {
            // The cursor is shared by all holders, so it is moved before every read.
            mCursor.moveToPosition(position);
            _id = mCursor.getID();
            tvContent.setText(mCursor.getContent());
            tvAuthor.setText(mCursor.getAuthor());
            tvTag.setText(mCursor.getTag());

            // проверка на избранность
            boolean isFavorite = isFavorite(_id);
            // A filled star means the citation is stored as a favorite.
            ibFavorite.setImageResource(isFavorite ? R.drawable.ic_star : R.drawable.ic_star_border);
        }
    }

    /**
     * Курсор с цитатами из базы данных
     */
    private CitationCursor mCursor;
    /**
     * Класс для поиска/добавления/удаления цитат в/из базы данных
     */
    private InnerDbOpenHelper mInnerDbOpenHelper;
    /**
     * Методы копирования и отправки цитаты
     */
    private Methods methods;

    /**
     * {@link OnItemClickListener}, слушающий нажатие на список
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Конструктор
     */
    public CitationsCursorAdapter(Context context, InnerDbOpenHelper innerDbOpenHelper) {
        mInnerDbOpenHelper = innerDbOpenHelper;
        methods = new Methods(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_citation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder vHolder, int position) {
        vHolder.bindView(position);
    }

    /**
     * Устанавливает метод {@link CitationsCursorAdapter.OnItemClickListener}, слушающий нажатие списка
     * @param onItemClickListener {@link OnItemClickListener}, слушающий нажатие списка
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Сменяет курсор в адаптере
     * @param cursor Новый курсор
     */
    public void setData(Cursor cursor) {
        // Every row is redrawn against the newly wrapped cursor.
        mCursor = new CitationCursor(cursor);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Without setData the list has 0 rows.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Является ли цитата с идентификатором <b>id</b> избранной
     * @param id Идентификатор цитаты
     */
    private boolean isFavorite(long id) {
        return mInnerDbOpenHelper.isFavorite(id);
    }
}
