package com.telrevik.smartdocs.engine.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class SerializationUtil {
    /**
     * Hide the constructor.
     */
    private SerializationUtil() { }

    /**
     * Serialize the object into a byte array.
     * @param object
     * @return the byte array that represents the object
     */
    public static byte[] serialize(Object object) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        byte[] bytes = null;
        try {
            if (object != null) {
                baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baos);
                oos.writeObject(object);
                bytes = baos.toByteArray();
            }
        } catch (Exception ex) {
            System.out.println("EX: " + ex.getMessage());
            throw new IllegalArgumentException("The object cannot be serialized", ex);
        } finally {
            try {
                oos.close();
                baos.close();
            } catch (Exception ex) {
                // ignore
            }
        }
        return bytes;
    }

    /**
     * Get the object that was used to create the input byte array.
     * @param bytes
     * @return the object represented by the byte array
     */
    public static Object deserialize(byte[] bytes) {
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        Object o = null;
        try {
            if (bytes != null) {
                bais = new ByteArrayInputStream(bytes);
                ois = new ObjectInputStream(bais);
                o = ois.readObject();
            }
        } catch (IOException | ClassNotFoundException ex) {
            System.out.println("EX: " + ex.getMessage());
            return null;
        } finally {
            try {
                ois.close();
                bais.close();
            } catch (Exception ex) {
                // ignore
            }
        }
        return o;
    }

}
