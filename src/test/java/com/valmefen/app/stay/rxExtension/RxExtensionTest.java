package com.valmefen.app.stay.rxExtension;

import static org.junit.Assert.assertNull;

import io.reactivex.Observable;

import org.junit.Test;

public class RxExtensionTest {
    @Test
    public void aMissingResultTravelsWrappedInsteadOfFailingTheStream() {
        NullableObject<String> result = Observable.fromCallable(() -> RxExtensionKt.toNullableObject((String) null))
                .blockingFirst();

        assertNull(result.getValue());
    }
}
