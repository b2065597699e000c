package com.bumptech.glide.u.l;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Pools.Pool}实现的池和多线程安全工厂方法。
 */
public final class FactoryPools {

    /**
     * Called only by acquire when the wrapped pool returns null, so each call should return a new
     * instance rather than a shared one.
     */
    public interface Factory<T> {
        /** 当池中没有要获取的对象时创建一个新实例。 */
        T create();
    }

    /**
     * 对象释放回池时调用的回调，用于重置对象的状态。
     */
    public interface Resetter<T> {
        /**
         * Runs in release before the instance goes back to the wrapped pool, so it also runs when
         * that pool is full and drops the instance.
         */
        void reset(@NonNull T instance);
    }

    /**
     * 提供{@link com.bumptech.glide.u.l.StateVerifier}实例的对象，池在获取和释放该对象时更新其状态。
     */
    public interface Poolable {
        /**
         * Returns the {@link com.bumptech.glide.u.l.StateVerifier} instance for this instance.
         */
        @NonNull
        StateVerifier getVerifier();
    }

    /**
     * One shared no-op resetter serves every type because it never touches the instance;
     * emptyResetter() casts it to the needed type.
     */
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object instance) {
            // Do nothing
        }
    };

    /**
     * 返回一个列表池。列表在释放时被清除。
     *
     * @param size  池的最大大小。
     * @param <T>   当前或将来要存储在该池中的对象类型
     * @return 对应于给定大小的池的新实例。
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> threadSafeList(int size) {
        // A SynchronizedPool backs the wrapper, so lists can be acquired and released from several
        // threads.
        return build(new Pools.SynchronizedPool<List<T>>(size), new Factory<List<T>>() {
            @NonNull
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(@NonNull List<T> instance) {
                // Clearing on release keeps elements from a previous use out of the next acquire,
                // and releases references to them while the list sits in the pool.
                instance.clear();
            }
        });
    }

    /**
     * 返回一个列表池。列表在释放时被清除。
     *
     * @param <T>
     *            当前或将来要存储在该池中的对象类型
     * @return Pool的新实例，默认大小为20条目。
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> threadSafeList() {
        // Fixed default capacity of 20; once 20 lists are held, further released lists are not
        // kept by the pool.
        return threadSafeList(20);
    }

    /**
     * Returns a {@link Pools.Pool} of the given size.
     *
     * @param size the maximum number of objects the pool will hold.
     * @param factory the factory that will be used to create new instances.
     *
     * @see #threadSafeList(int)
     * @see #build(Pools.Pool, FactoryPools.Factory)
     * @see #build(Pools.Pool, FactoryPools.Factory, FactoryPools.Resetter)
     */
    @NonNull
    public static <T extends com.bumptech.glide.u.l.FactoryPools.Poolable> Pools.Pool<T> threadSafe(int size, @NonNull FactoryPools.Factory<T> factory) {
        // Uses the no-op resetter, so callers must reset state themselves; only the Poolable
        // released flag is updated.
        return build(new Pools.SynchronizedPool<T>(size), factory);
    }

    /**
     * Returns a {@link Pools.Pool} for the given type <em>T</em> using a given {@link Pools.Pool} to store instances and a FactoryPools.Factory to
     * create them if the {@link Pools.Pool} is empty. Released objects are not reset.
     *
     * @param pool The source {@link Pools.Pool} that instances are retrieved from and returned to.
     * @param factory The factory that will be used to create new instances if the {@link Pools.Pool} is empty.
     * @param <T> The type of object that the pool will hold.
     *
     * @return A new {@link Pools.Pool}.
     */
    @NonNull
    private static <T extends FactoryPools.Poolable> Pools.Pool<T> build(@NonNull Pools.Pool<T> pool, @NonNull FactoryPools.Factory<T> factory) {
        // Instances are not reset on release; only the Poolable state from getVerifier() changes.
        return build(pool, factory, emptyResetter());
    }

    /**
     * 返回一个<em>T</em>型的{@link Pools.Pool}，池为空时用工厂创建新实例，
     * 对象释放时用{@link Resetter}重置其状态。
     *
     * @param pool
     *            The source {@link Pools.Pool} that instances are retrieved from and returned to.
     * @param factory
     *            The factory that will be used to create new instances if the {@link Pools.Pool} is empty.
     * @param resetter
     *            A resetter to reset the object state before releasing/returning
     *               to the pool.
     * @param <T>
     *            The type of object that the pool will hold.
     * @return A new {@link Pools.Pool}.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    private static <T> Pools.Pool<T> build(@NonNull Pools.Pool<T> pool, @NonNull FactoryPools.Factory<T> factory, @NonNull Resetter<T> resetter) {
        // Every pool built here goes through FactoryPool, so the factory fallback and the Poolable
        // state updates apply to all of them.
        return new FactoryPools.FactoryPool<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    private static <T> Resetter<T> emptyResetter() {
        // Unchecked cast is sound only because the shared resetter ignores its argument.
        return (FactoryPools.Resetter<T>) EMPTY_RESETTER;
    }

    /**
     * 包装另一个池：池为空时用工厂创建实例，释放时先重置实例再放回池中。
     * 实现了{@link FactoryPools.Poolable}的对象在获取和释放时会更新其{@link StateVerifier}状态。
     *
     * @param <T>
     *            The type to create new instances of.
     * @see StateVerifier
     */
    private static final class FactoryPool<T> implements Pools.Pool<T> {

        private final Pools.Pool<T> pool;
        private final FactoryPools.Factory<T> factory;
        private final FactoryPools.Resetter<T> resetter;

        FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull FactoryPools.Factory<T> factory, @NonNull FactoryPools.Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * Pops an instance of <em>T</em> ready for use from the pool or creates one if none are already available.
         *
         * @return A new or reused instance of <em>T</em>.
         */
        @Override
        public T acquire() {
            // A null from the wrapped pool means it is empty; the factory then supplies a new
            // instance.
            T instance = pool.acquire();
            if (instance == null) {
                instance = factory.create();
                // New-instance creation is logged only when verbose logging for this tag is on, to
                // avoid string building on every miss.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + instance.getClass());
                }
            }
            // Marked not released on every acquire, whether reused or newly created.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(false /*isReleased*/);
            }
            return instance;
        }

        /**
         * Returns an object to the pool which can then be reused in a later {@link FactoryPools.FactoryPool#acquire()} call.
         *
         * @param instance
         *            The instance to make available for reuse.
         * @return whether the source pool accepted the instance.
         */
        @Override
        public boolean release(@NonNull T instance) {
            // Marked released before reset and return, so the state is set even if the wrapped
            // pool rejects the instance.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(true /*isReleased*/);
            }
            resetter.reset(instance);
            // False when the wrapped pool is full; the instance is then not stored, though it has
            // already been reset.
            return pool.release(instance);
        }
    }

}
