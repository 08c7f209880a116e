/*
 * Renders one Mustache template against Ruby values created in a JRuby runtime, with
 * JRubyObjectHandler installed on the factory. Template keys must resolve against a Ruby hash and
 * against the methods of a Ruby object. True and false values decide whether the VIP and banned
 * sections show, and a nil hash value must render as nothing.
 */
package com.github.mustachejava.jruby;

import static org.junit.Assert.assertEquals;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;

import java.io.StringReader;
import java.io.StringWriter;

import org.jruby.Ruby;
import org.junit.Test;

public class JRubyObjectHandlerTest {
    private static final String TEMPLATE =
            "{{name}} of {{city}}{{#vip}} VIP{{/vip}}{{#banned}} banned{{/banned}};";

    @Test
    public void rendersRubyHashAndObject() {
        Ruby ruby = Ruby.newInstance();
        // The hash mixes a string key ('name') with symbol keys, so the handler has to find both
        // kinds.
        Object hash = ruby.evalScriptlet(
                "{ 'name' => 'Ann', :city => 'Paris', :vip => true, :banned => false }");
        Object guest = ruby.evalScriptlet(
                "class Guest; def name; 'Bob'; end; def city; 'Rome'; end;"
                        + " def vip; false; end; def banned; true; end; end; Guest.new");
        DefaultMustacheFactory factory = new DefaultMustacheFactory();
        factory.setObjectHandler(new JRubyObjectHandler());
        Mustache mustache = factory.compile(new StringReader(TEMPLATE), "guest");

        StringWriter out = new StringWriter();
        // Rendering the hash, then the object, then the hash again through one compiled template
        // checks that each value is resolved by its own kind, whatever was rendered just before.
        mustache.execute(out, hash);
        mustache.execute(out, guest);
        mustache.execute(out, hash);

        assertEquals("Ann of Paris VIP;Bob of Rome banned;Ann of Paris VIP;", out.toString());
    }

    @Test
    public void nilHashValueIsNotAMethodCall() {
        DefaultMustacheFactory factory = new DefaultMustacheFactory();
        factory.setObjectHandler(new JRubyObjectHandler());
        StringWriter out = new StringWriter();
        // The key is present with a nil value, and the expected empty output shows it is taken as
        // the hash's value rather than looked up as a method named count.
        factory.compile(new StringReader("[{{count}}]"), "count").execute(out, Ruby.newInstance().evalScriptlet("{ :count => nil }"));
        assertEquals("[]", out.toString());
    }
}
