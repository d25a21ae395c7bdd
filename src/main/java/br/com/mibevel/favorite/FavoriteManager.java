package br.com.mibevel.favorite;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.mibevel.favoritepresenter.FavoriteCallback;
import br.com.mibevel.favoritepresenter.FavoriteService;
import br.com.mibevel.provider.model.Favorite;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.ReturnMessage;
import br.com.mibevel.service.singleton.Cache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public abstract class FavoriteManager {

    /**
     * The in-memory list may be collected at any time, after which getFavorites rereads it from
     * Cache.
     */
    private static WeakReference<Cache.Favorites> favorites = new WeakReference<>(null);

    public static boolean needUpdate(@NonNull Context context) {
        return new Cache().needUpdate(Cache.CacheType.FAVORITES);

    }

    public static void removeFavoriteContext(Context context, Product product) {
        internalRemove(context, product);
    }

    private static void save(@NonNull Context context, @NonNull Cache.Favorites f, boolean offline, @NonNull FavoriteEvent.Type type, @Nullable Favorite favorite) {
        if (f.getFavorites() == null) f.setFavorites(new ArrayList<>());

        // has() and internalRemove() use binarySearch, so the list must stay sorted by Favorite's
        // compareTo. Add, remove and load all pass through here.
        Collections.sort(f.getFavorites());

        // Se não tiver online, só envia
        if (offline) {
            // Local changes always post an event with online=false, whether or not the contents
            // changed.
            EventBus.getDefault().post(new FavoriteEvent(false, type, favorite));
        } else {
            // Senão tiver favoritos salvos...
            Cache.Favorites cFavorites = new Cache().getFavorites();

            // Ou for diferente
            if (cFavorites == null || cFavorites.getFavorites() == null || cFavorites.getFavorites().size() != f.getFavorites().size()) {
                EventBus.getDefault().post(new FavoriteEvent(true, type, favorite));

            } else {
                for (int i = 0; i < cFavorites.getFavorites().size(); i++) {
                    if (cFavorites.getFavorites().get(i).compareTo(f.getFavorites().get(i)) != 0) {
                        EventBus.getDefault().post(new FavoriteEvent(true, type, favorite));
                        break;
                    }
                }
            }
        }

        // Must run after the comparison above, which reads the previous cache contents.
        new Cache().saveFavorites(f, offline);

        FavoriteManager.favorites = new WeakReference<>(f);
    }

    private static boolean downloading = false;

    public static void load(@NonNull Context context) {
        // Stops a second download from starting while one is running. Only the callbacks below
        // clear the flag.
        if (downloading) return;

        downloading = true;

        load(context, new Waiter() {
            @Override
            public void onSuccess(Cache.Favorites favorites) {
                downloading = false;
            }

            @Override
            public void onFailure(MibevelError error) {
                downloading = false;
            }
        });
    }

    /**
     * Unlike load(Context), this overload neither checks nor sets the downloading flag.
     */
    private static void load(@NonNull Context context, @Nullable final Waiter waiter) {
        FavoriteService service = FavoriteService.getInstance(context);

        service.getFavoritesId(new FavoriteCallback.FavoritesReturn() {
            @Override
            public void returnSuccess(@NotNull List<? extends Favorite> favorites) {

                // Server results are saved as online, with type UPDATE and no single favorite.
                save(context, new Cache.Favorites(favorites), false, FavoriteEvent.Type.UPDATE, null);

                if (waiter != null) waiter.onSuccess(getFavorites(context));
            }

            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                if (waiter != null) {
                    waiter.onFailure(mibevelError);
                }
            }
        });
    }

    private static void internalAdd(@NonNull Context context, @NonNull Product product) {
        Cache.Favorites favorites = getFavorites(context);

        // There is no duplicate check, so adding an id that is already present stores it twice.
        // save re-sorts the list afterwards.
        favorites.getFavorites().add(new Favorite(product.getRealId()));

        // Para salvar, vamos dizer que é offline e que foi um Add
        save(context, favorites, true, FavoriteEvent.Type.ADD, new Favorite(product.getRealId()));
    }

    private static void internalRemove(@NonNull Context context, @NonNull Product product) {
        Cache.Favorites favorites = getFavorites(context);

        int index = -1;
        // A negative result means the id is absent. In that case it returns without saving or
        // posting an event.
        if ((index = Collections.binarySearch(favorites.getFavorites(), new Favorite(product.getRealId()))) < 0) return;

        favorites.getFavorites().remove(index);

        // Para salvar, vamos dizer que é offline e que foi um Remove
        save(context, favorites, true, FavoriteEvent.Type.REMOVE, new Favorite(product.getRealId()));
    }

    /**
     * Never returns null: it falls back to the stored cache, then to an empty list. A stale cache
     * starts a download, but the current data is returned without waiting for it.
     */
    private static Cache.Favorites getFavorites(@NonNull Context context) {
        // Se o cache estiver desatualizado, dispara o download dos favoritos do servidor
        if (needUpdate(context)) {
            load(context);
        }

        Cache.Favorites favorites = FavoriteManager.favorites.get();

        if (favorites == null) {
            favorites = new Cache().getFavorites();

            if (favorites == null) favorites = new Cache.Favorites(new ArrayList<>());

            FavoriteManager.favorites = new WeakReference<>(favorites);
        }

        return favorites;
    }

    public static boolean has(@NonNull Context context, @NonNull Product product) {
        return Collections.binarySearch(getFavorites(context).getFavorites(), new Favorite(product.getRealId())) >= 0;
    }

    /**
     * @deprecated Mudar para função que recebe o Produto
     */
    @Deprecated
    public static boolean has(@NonNull Context context, @NonNull String productId) {
        return Collections.binarySearch(getFavorites(context).getFavorites(), new Favorite(productId)) >= 0;
    }

    /**
     * Optimistic: the id is added locally and an ADD event is posted before the server answers. An
     * unsuccessful reply or an error undoes it with internalRemove.
     */
    public static void add(@NonNull final Context context, @NonNull final Product product, @Nullable final Waiter waiter) {

        // Faz uma inserção do Id mesmo sem validar com o servidor
        internalAdd(context, product);

        FavoriteService service = FavoriteService.getInstance(context);

        service.addFavorite(new Favorite(product.getRealId()), new FavoriteCallback.FavoriteReturn() {
            @Override
            public void returnSuccess(@NotNull ReturnMessage returnMessage) {
                // Se não deu sucesso em API, desfaz a ação
                if (returnMessage == null || returnMessage.getSuccess() == false) {
                    // Desfaz a ação pois não deu certo;
                    internalRemove(context, product);

                    // Stays null when the reply carries no message, so waiters must accept a null
                    // error.
                    MibevelError mibevelError = null;

                    if (returnMessage != null && returnMessage.getMessage() != null) {
                        mibevelError = new MibevelError();
                        mibevelError.setMessage(returnMessage.getMessage());
                    }

                    if (waiter != null) waiter.onFailure(mibevelError);
                    return;
                }

                // se tiver waiter, devolve um sucesso na operação Add Favorite
                if (waiter != null) waiter.onSuccess(getFavorites(context));
            }

            // Starts a reload, which is skipped if one is already running, before the local
            // rollback.
            @Override
            public void returnError(@NotNull MibevelError mibevelError) {

                // Verifica uma nova versão dos itens
                load(context);

                // Desfaz a ação pois não deu certo;
                internalRemove(context, product);

                // devolve o Erro
                if (waiter != null) waiter.onFailure(mibevelError);
            }
        });
    }

    /**
     * Mirror of add: the id is removed locally first and re-added by internalAdd if the server
     * rejects the request or errors.
     */
    public static void remove(@NonNull final Context context, @NonNull final Product product, @Nullable final Waiter waiter) {
        // Deleta imediatamente, mesmo sem falar com o servidor
        internalRemove(context, product);

        FavoriteService service = FavoriteService.getInstance(context);

        service.removeFavorite(product.getRealId(), new FavoriteCallback.FavoriteReturn() {
            @Override
            public void returnSuccess(@NotNull ReturnMessage returnMessage) {
                if (returnMessage == null || returnMessage.getSuccess() == false) {
                    // Refaz a ação de Remover, pois não deu certo.
                    internalAdd(context, product);

                    MibevelError mibevelError = null;

                    if (returnMessage != null && returnMessage.getMessage() != null) {
                        mibevelError = new MibevelError();
                        mibevelError.setMessage(returnMessage.getMessage());
                    }

                    if (waiter != null) waiter.onFailure(mibevelError);
                    return;
                }

                if (waiter != null) waiter.onSuccess(getFavorites(context));
            }

            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                // Verifica uma nova versão dos itens
                load(context);

                // Refaz a ação de Remover, pois não deu certo.
                internalAdd(context, product);

                // devolve o erro
                if (waiter != null) waiter.onFailure(mibevelError);
            }
        });
    }

    /**
     * Posted on the default EventBus by save. This happens for every local add or remove, and for
     * a server update only when its contents changed.
     */
    public static class FavoriteEvent {
        public enum Type {
            UPDATE, ADD, REMOVE;
        }

        private boolean online;
        private Type type;
        private Favorite favorite;

        public FavoriteEvent(boolean online, Type type, Favorite favorite) {
            this.online = online;
            this.type = type;
            this.favorite = favorite;
        }

        /**
         * Retorna FALSO se a lista de favoritos é gerada offline e ainda não tem uma resposta do servidor
         */
        public boolean isOnline() {
            return online;
        }

        /**
         * Indica o tipo de ação que ocorreu no favorito
         * Pode ser UPDATE, ADD, REMOVE
         */
        public Type getType() {
            return type;
        }

        /**
         * Indica o ID do produto referente ao Add ou Remove
         * Se o type for UPDATE a variável será nula
         */
        public Favorite getFavorite() {
            return favorite;
        }
    }

    /**
     * onFailure may receive null when the server replied unsuccessfully without a message.
     */
    public interface Waiter {
        void onSuccess(Cache.Favorites favorites);
        void onFailure(MibevelError error);
    }
}
