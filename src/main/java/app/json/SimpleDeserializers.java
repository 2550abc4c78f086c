/*
 * Supplies Jackson with custom deserializers, each looked up by exact class. addDeserializer fills
 * a map keyed by ClassKey, and the map is created on first use. Every find* callback returns the
 * entry for the requested class, or null when there is none, so Jackson uses its own deserializers
 * instead. Enum lookups have one extra fallback: a deserializer registered under Enum.class
 * itself. A flag set during registration turns that fallback on.
 */
package app.json;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.ArrayType;
import com.fasterxml.jackson.databind.type.CollectionLikeType;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapLikeType;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.ReferenceType;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.KeyDeserializer;

import com.fasterxml.jackson.databind.deser.Deserializers;

import java.io.Serializable;
import java.util.HashMap;

import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;

import com.fasterxml.jackson.databind.type.ClassKey;

public class SimpleDeserializers extends Deserializers.Base implements Serializable {
    /**
     * Maps ClassKey to JsonDeserializer. It stays null until the first addDeserializer call, so
     * every lookup checks it for null first.
     */
    protected HashMap deserializers = null;
    /**
     * Becomes true only when Enum.class is registered, and findEnumDeserializer checks it before
     * trying the Enum fallback.
     */
    protected boolean hasEnumDeserializer = false;

    /**
     * Looks up the ClassKey built from type.getRawClass() only. Supertypes are never consulted.
     */
    private final JsonDeserializer findByType(JavaType type) {
        HashMap mappings = this.deserializers;
        // A registration for a subclass or superclass of the requested type does not match. For
        // example, an entry for ArrayList is not found when the requested raw class is List.
        return mappings == null ? null : ((JsonDeserializer) mappings.get(new ClassKey(type.getRawClass())));
    }

    @Override  // Deserializers$Base
    public JsonDeserializer findCollectionLikeDeserializer(CollectionLikeType type, DeserializationConfig config, BeanDescription beanDesc, TypeDeserializer elementTypeDeserializer, JsonDeserializer elementDeserializer) {
        return this.findByType(type);
    }

    @Override  // Deserializers$Base
    public JsonDeserializer findReferenceDeserializer(ReferenceType type, DeserializationConfig config, BeanDescription beanDesc, TypeDeserializer contentTypeDeserializer, JsonDeserializer contentDeserializer) {
        return this.findByType(type);
    }

    @Override  // Deserializers$Base
    public JsonDeserializer findMapDeserializer(MapType type, DeserializationConfig config, BeanDescription beanDesc, KeyDeserializer keyDeserializer, TypeDeserializer elementTypeDeserializer, JsonDeserializer elementDeserializer) {
        return this.findByType(type);
    }

    @Override  // Deserializers$Base
    public JsonDeserializer findCollectionDeserializer(CollectionType type, DeserializationConfig config, BeanDescription beanDesc, TypeDeserializer elementTypeDeserializer, JsonDeserializer elementDeserializer) {
        return this.findByType(type);
    }

    @Override  // Deserializers$Base
    public JsonDeserializer findMapLikeDeserializer(MapLikeType type, DeserializationConfig config, BeanDescription beanDesc, KeyDeserializer keyDeserializer, TypeDeserializer elementTypeDeserializer, JsonDeserializer elementDeserializer) {
        return this.findByType(type);
    }

    @Override  // Deserializers$Base
    public JsonDeserializer findTreeNodeDeserializer(Class nodeType, DeserializationConfig config, BeanDescription beanDesc) {
        HashMap mappings = this.deserializers;
        // Tree-node lookups receive a Class rather than a JavaType, so the ClassKey is built from
        // nodeType directly.
        return mappings == null ? null : ((JsonDeserializer) mappings.get(new ClassKey(nodeType)));
    }

    @Override  // Deserializers$Base
    public JsonDeserializer findBeanDeserializer(JavaType type, DeserializationConfig config, BeanDescription beanDesc) {
        return this.findByType(type);
    }

    @Override  // Deserializers$Base
    public JsonDeserializer findEnumDeserializer(Class type, DeserializationConfig config, BeanDescription beanDesc) {
        HashMap mappings = this.deserializers;
        // With no registrations at all, the Enum fallback is skipped as well.
        if(mappings == null) {
            return null;
        }

        // An exact match for the enum class wins over the generic Enum registration.
        JsonDeserializer deserializer = (JsonDeserializer)mappings.get(new ClassKey(type));
        // Fall back to a deserializer registered for Enum itself
        return deserializer == null && this.hasEnumDeserializer && type.isEnum() ? ((JsonDeserializer)this.deserializers.get(new ClassKey(Enum.class))) : deserializer;
    }

    @Override  // Deserializers$Base
    public JsonDeserializer findArrayDeserializer(ArrayType type, DeserializationConfig config, BeanDescription beanDesc, TypeDeserializer elementTypeDeserializer, JsonDeserializer elementDeserializer) {
        return this.findByType(type);
    }

    /**
     * Registering the same class again replaces the earlier deserializer, because the HashMap
     * keeps one value per ClassKey.
     */
    public void addDeserializer(Class type, JsonDeserializer deserializer) {
        ClassKey key = new ClassKey(type);
        if(this.deserializers == null) {
            this.deserializers = new HashMap();
        }

        this.deserializers.put(key, deserializer);
        // Only Enum.class itself sets the flag. Registering a concrete enum type does not enable
        // the fallback for other enums.
        if(type == Enum.class) {
            this.hasEnumDeserializer = true;
        }
    }
}
