/*
 * Extends mustache.java's reflection lookup so templates can read JRuby values: Ruby booleans
 * become Java Booleans, hash entries are found by symbol key, and Ruby methods are called by name.
 * Each lookup adds a predicate to pcs that re-checks the object at the same scope index, so a
 * result, found or missing, is reused only while the key or method is still present or still
 * absent.
 */
package com.github.mustachejava.jruby;

import com.github.mustachejava.reflect.ReflectionObjectHandler;
import com.github.mustachejava.util.Wrapper;
import com.google.common.base.Predicate;

import java.lang.reflect.Method;
import java.util.List;

import javax.annotation.Nullable;

import org.jruby.RubyBoolean;
import org.jruby.RubyHash;
import org.jruby.RubyObject;
import org.jruby.RubySymbol;

/**
 * JRuby object handler
 */
public class JRubyObjectHandler extends ReflectionObjectHandler {
    private static final Method CALL_METHOD;

    static {
        try {
            // Resolved once at class load; if the method is missing, class initialization fails
            // with AssertionError.
            CALL_METHOD = RubyHash.class.getMethod("callMethod", String.class);
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Object coerce(Object object) {
        // Lets template conditions treat Ruby true and false as Java Booleans; other values pass
        // through unchanged.
        if (object instanceof RubyBoolean) {
            return ((RubyBoolean) object).toJava(Boolean.class);
        }
        return object;
    }

    @Override
    protected Wrapper findWrapper(final int scopeIndex, final Wrapper[] wrappers, final List<Predicate<Object[]>> pcs, final Object object, final String name) {
        // Ruby lookups run only when plain reflection finds nothing. The hash check comes first
        // and the two checks are not exclusive, so an object that is both a hash and a Ruby
        // object, with no matching key, falls through to the method check.
        Wrapper wrapper = super.findWrapper(scopeIndex, wrappers, pcs, object, name);
        if (wrapper == null) {
            if (object instanceof RubyHash) {
                // Find a matching key in the hash
                final RubyHash hash = (RubyHash) object;
                // Names are matched as symbol keys: "title" looks for :title, not the string key
                // "title".
                final RubySymbol symbol = RubySymbol.newSymbol(hash.getRuntime(), name);
                if (hash.containsKey(symbol)) {
                    pcs.add(new Predicate<Object[]>() {
                        @Override
                        public boolean apply(@Nullable Object[] input) {
                            return ((RubyHash) input[scopeIndex]).containsKey(symbol);
                        }
                    });
                    return createWrapper(scopeIndex, wrappers, pcs, MAP_METHOD, new Object[]{symbol});
                } else {
                    // A miss is recorded as a guard too, so it stays valid only while the key
                    // remains absent.
                    pcs.add(new Predicate<Object[]>() {
                        @Override
                        public boolean apply(@Nullable Object[] input) {
                            return !((RubyHash) input[scopeIndex]).containsKey(symbol);
                        }
                    });
                }
            }
            if (object instanceof RubyObject) {
                // Find a matching method on the object
                final RubyObject rubyObject = (RubyObject) object;
                if (rubyObject.respondsTo(name)) {
                    pcs.add(new Predicate<Object[]>() {
                        @Override
                        public boolean apply(@Nullable Object[] input) {
                            return ((RubyObject) input[scopeIndex]).respondsTo(name);
                        }
                    });
                    // The wrapper invokes CALL_METHOD with the name as its only argument.
                    return createWrapper(scopeIndex, wrappers, pcs, CALL_METHOD, new Object[]{name});
                } else {
                    pcs.add(new Predicate<Object[]>() {
                        @Override
                        public boolean apply(@Nullable Object[] input) {
                            return !((RubyObject) input[scopeIndex]).respondsTo(name);
                        }
                    });
                }
            }
        }
        return wrapper;
    }
}
