/*
 * Pairs a presenter that loads, saves, updates and deletes items of type T with a view that
 * receives the loaded T or a load failure, and an R result for each write.
 */
package com.youku.app.wanju.presenter.inteface;

public interface DataContract {

    interface IDataPresenter<T> {
        void loadData(Object... params);

        void save(T t);
        void update(T t);
        void delete(T t);
    }

    interface IDataView<T, R> {
        void onLoadFinish(T t);
        void onLoadFailed(Throwable e);

        void onSaveFinish(R t);
        void onUpdateFinish(R t);
        void onDeleteFinish(R t);
    }
}
